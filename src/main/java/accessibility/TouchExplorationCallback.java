package accessibility;

/**
 * Told by TouchExplorationListener when touch exploration is switched on or off.
 */
public interface TouchExplorationCallback {
}
