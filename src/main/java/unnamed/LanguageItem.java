package unnamed;

/**
 * Holds one language of the language menu: its code, display name and position.
 */
public class LanguageItem {

	private String code;
	private String name;
	private long index;
	
	public void setIndex(long index) {
		this.index = index;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
