package text;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads whitespace-separated tokens from a character stream.
 */
public class TokenReader {
	private final Reader reader;
	private int next;

	public TokenReader(Reader reader) throws IOException {
		this.reader = reader;
		next = reader.read();
		skipWhitespace();
	}

	private void skipWhitespace() throws IOException {
		while (next != -1 && Character.isWhitespace((char) next)) {
			next = reader.read();
		}
	}

	public boolean atEnd() {
		return next == -1;
	}

	/**
	 * The next token, or "" at the end.
	 */
	public String next() throws IOException {
		StringBuilder token = new StringBuilder();
		while (next != -1 && !Character.isWhitespace((char) next)) {
			token.append((char) next);
			next = reader.read();
		}
		skipWhitespace();
		return token.toString();
	}
}
