// Stand-in for the options Flutter's image decoder is given.
package imaging;

public final class DecodeOptions {
}
