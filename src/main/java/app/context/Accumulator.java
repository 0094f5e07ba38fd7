/*
 * Merges one element into an accumulated context during a fold, and is the operation
 * ContextElement.plus passes to fold. An earlier element with the same key is dropped first, and a
 * job element, if present, is moved to the outermost position of the result.
 */
package app.context;

import functions.BinaryFunction;

import runtime.Checks;
import runtime.LambdaBase;

public final class Accumulator extends LambdaBase implements BinaryFunction {
    public static final Accumulator INSTANCE = new Accumulator();

    @Override
    public final Object apply(Object acc, Object element) {
        AppContext accumulated = (AppContext)acc;
        AppContext.Element newElement = (AppContext.Element)element;
        Checks.checkNotNull(accumulated, "acc");
        Checks.checkNotNull(newElement, "element");
        AppContext minusContext = accumulated.minusKey(newElement.getKey());
        if (minusContext == EmptyContext.INSTANCE)
            return newElement;
        // Example: acc holds a job and element A, and the new element is B. Removing B's key
        // leaves {job, A}, and removing the job leaves A, so the result is CombinedContext(job,
        // CombinedContext(B, A)).
        JobElement.JobKey jobKey = JobElement.JobKey.instance;
        JobElement jobElement = minusContext.get(jobKey);
        if (jobElement == null)
            return new CombinedContext(newElement, minusContext);
        minusContext = minusContext.minusKey(jobKey);
        if (minusContext == EmptyContext.INSTANCE)
            return new CombinedContext(jobElement, newElement);
        return new CombinedContext(jobElement, new CombinedContext(newElement, minusContext));
    }
}
