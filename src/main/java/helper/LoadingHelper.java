package helper;

/**
 * Declared as a field type by a few screens (always null there); it has no members in use.
 */
public class LoadingHelper {
}
