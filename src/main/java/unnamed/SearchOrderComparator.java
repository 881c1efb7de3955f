package unnamed;

import util.ObjectComparator;
import util.StringUtils;

/**
 * Orders search results in the result tree.
 */
class SearchOrderComparator implements ObjectComparator {

	final ContactRepository owner;
	/**
	 * Package private constructor.
	 */
	SearchOrderComparator(final ContactRepository owner) {
		this.owner = owner;
	}

	/**
	 * Orders contacts by first name, then last name, then first phone number.
	 */
	@Override
	public int compare(final Object lhs, final Object rhs) {
		final Contact2 first = (Contact2) lhs;
		final Contact2 second = (Contact2) rhs;

		// compare first name first
		int result = StringUtils.compare(first.getFirstName(), second
				.getFirstName());
		if (result == 0) {
			result = StringUtils.compare(first.getLastName(), second
					.getLastName());
			// The phone tie-break reads each contact's first phone, so contacts with equal names
			// must each have at least one phone.
			if (result == 0) {
				// the same name fields, compare on phones
				result = StringUtils.compare(((PhoneNumber) first
						.getPhones().get(0)).getPhone(),
						((PhoneNumber) second
						.getPhones().get(0)).getPhone());
			}
		}
		return result;
	}
}
