/*
 * Immutable node of a context chain. get walks from element through left until a match or a tail
 * that is not combined, fold folds the tail and then applies element, and minusKey rebuilds only
 * the nodes in front of the one it removes.
 */
package app.context;

import functions.BinaryFunction;

/**
 * A context of two or more elements: element is the outermost one, left holds the rest.
 * Note the argument order (element, left), which Accumulator relies on.
 */
public final class CombinedContext implements AppContext {
    public final AppContext.Element element;
    public final AppContext left;

    public CombinedContext(AppContext.Element element, AppContext left) {
        this.element = element;
        this.left = left;
    }

    @Override
    public <E extends AppContext.Element> E get(AppContext.Key<E> key) {
        // Loops rather than recursing, so a long chain does not grow the stack; only the final
        // tail is asked directly.
        CombinedContext cur = this;
        while (true) {
            E found = cur.element.get(key);
            if (found != null) {
                return found;
            }
            AppContext next = cur.left;
            if (next instanceof CombinedContext) {
                cur = (CombinedContext) next;
            } else {
                return next.get(key);
            }
        }
    }

    @Override
    public <R> R fold(R initial, BinaryFunction<? super R, ? super AppContext.Element, ? extends R> operation) {
        // The rest is folded first, so the outermost element comes last.
        return operation.apply(left.fold(initial, operation), element);
    }

    @Override
    public AppContext minusKey(AppContext.Key<?> key) {
        // If element answers the key, this node is dropped and left is returned unchanged.
        if (element.get(key) != null) {
            return left;
        }
        AppContext newLeft = left.minusKey(key);
        // An identical tail means the key was not found, so this same object is returned and
        // nothing is allocated.
        if (newLeft == left) {
            return this;
        }
        // With an empty tail, a one-element context is just the element itself, so no chain ends
        // in an empty context.
        if (newLeft == EmptyContext.INSTANCE) {
            return element;
        }
        return new CombinedContext(element, newLeft);
    }
}
