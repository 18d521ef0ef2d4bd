package unnamed;

/**
 * The JsonException is thrown when a JSON text cannot be parsed or a value
 * cannot be read as the type asked for.
 */
public class JsonException extends Exception {

    /**
     * Constructs a JsonException with an explanatory message.
     * @param message Detail about the reason for the exception.
     */
    public JsonException(String message) {
        // Syntax errors from the tokener reach here with the character index already appended to
        // the message.
        super(message);
    }
}
