package accessibility;

/**
 * The callback a TouchExplorationListener wraps; a TextInputDelegate is the kind it acts on.
 */
public interface TouchExplorationCallback {
}
