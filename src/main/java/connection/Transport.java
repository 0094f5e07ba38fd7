package connection;

/**
 * A running request; ClientRef refers to it weakly.
 */
public interface Transport {
}
