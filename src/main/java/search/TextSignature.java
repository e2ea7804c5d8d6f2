/*
 * Holds a named signature whose text is kept lowercased with all whitespace removed, alongside
 * data converted to bytes with the platform default charset.
 */
package search;

public class TextSignature {
	private int type;
	private String name;
	private String normalizedText;
	private byte[] data;

	public TextSignature(int type, String name, String signature, String data) {
		this.type = type;
		this.name = name;
		// Removes every whitespace run, then lowercases; " A B\tc " becomes "abc".
		this.normalizedText = signature.replaceAll("\\s+", "").toLowerCase();
		this.data = data.getBytes();
	}

	public String getName() {
		return name;
	}

	public String getNormalizedText() {
		return normalizedText;
	}

	public byte[] getData() {
		return data;
	}
}
