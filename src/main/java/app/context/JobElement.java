/*
 * Element type with a singleton JobKey; Accumulator looks the job up by this key and places it
 * outermost.
 */
package app.context;

public interface JobElement extends AppContext.Element {
  static int computeZeroValue() {
    return 0;
  }

  int zeroValue = computeZeroValue();

  public static final class JobKey implements AppContext.Key<JobElement> {
    public static final JobKey instance = new JobKey();
  }
}
