package unnamed;

/**
 * Receives each stored contact with the id of the record that holds it.
 */
public interface ContactVisitor {
	void visit(Long recordId, Contact contact);
}
