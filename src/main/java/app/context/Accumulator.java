package app.context;

import functions.BinaryFunction;

import runtime.Checks;
import runtime.LambdaBase;

public final class Accumulator extends LambdaBase implements BinaryFunction {
    public static final Accumulator INSTANCE = new Accumulator();

    @Override
    public final Object apply(Object acc, Object element) { AppContext acc1 = (AppContext)acc;
        AppContext.Element element1 = (AppContext.Element)element;
        Checks.checkNotNull(acc1, "acc");
        Checks.checkNotNull(element1, "element");
        // Any element with the same key is dropped first, so the new element replaces it.
        AppContext minusContext = acc1.minusKey(element1.getKey());
        if (minusContext == EmptyContext.INSTANCE)
            return element1;
        JobElement.JobKey jobKey = JobElement.JobKey.instance;
        // If a job element is present, it is taken out and put outermost in the result.
        JobElement element2 = minusContext.get(jobKey);
        if (element2 == null)
            return new CombinedContext(element1, minusContext);
        minusContext = minusContext.minusKey(jobKey);
        if (minusContext == EmptyContext.INSTANCE)
            return new CombinedContext(element2, element1);
        // Result order: job element, then the new element, then the rest of acc.
        return new CombinedContext(element2, new CombinedContext(element1, minusContext));
    }
}
