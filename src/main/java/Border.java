/**
 * Border of a style. No style has one: the fields of this type stay null.
 */
public interface Border {
}
