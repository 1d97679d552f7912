package kr.torvavik.phantom.lib.Message;

/**
 * Private contract class
 *  
 *	Through the contract, users know the requirements of policy
 *
 */
public class Contract {
	/**
	 * Holds only the title and description. The contract id is kept as the key of the
	 * KcbNumResponse map, not here.
	 */
	private String title;
	
	private String description;

	/**
	 * Instantiate Contract (Private class)
	 * @param title
	 * @param description
	 */
	public Contract(String title, String description) {
		this.title = title;
		this.description = description;
	}

	/**
	 * @return String title of private contract
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return String description of private contract
	 */
	public String getDescription() {
		return description;
	}
	
}
