package rating;

/**
 * Stand-in for the premium-helper library's rating options (the library is not served): the mode names
 * only.
 */
public class RateOptions {
    public enum Mode {
        STARS
    }
}
