package unnamed;

/**
 * Signals that a saved node moved from one record to another, so references to it must change.
 */
public class NodeWriteException extends Exception {
	private final Long oldRecordId;
	private final Long newRecordId;

	public NodeWriteException(Long oldRecordId, Long newRecordId) {
		this.oldRecordId = oldRecordId;
		this.newRecordId = newRecordId;
	}

	public Long getOldRecordId() {
		return oldRecordId;
	}

	public Long getNewRecordId() {
		return newRecordId;
	}
}
