/**
 * Source of a style's decoration. No style has one: the fields of this type stay null.
 */
public interface StyleSource {
}
