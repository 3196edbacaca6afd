package app.ads;

/**
 * Where the ad placements come from; ConfigStore is the one source.
 */
public interface ConfigSource {
}
