/*
 * Sub-interface of InstanceProvider with no members of its own; ScopedProvider.scoped accepts it.
 */
package app.scope;

import inject.InstanceProvider;

public interface Provider<T> extends InstanceProvider<T> {
}
