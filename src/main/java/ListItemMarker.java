/**
 * Value of style property 39 of the "list" style, which no code reads.
 */
public final class ListItemMarker {
}
