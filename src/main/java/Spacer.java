/**
 * Value of style property 39 of the "list1" style, which no code reads.
 */
public final class Spacer {
}
