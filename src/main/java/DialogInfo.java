/**
 * Holds a dialogue entry's icon index as type, its level and its text; it starts active and prints
 * its text when created.
 */
public final class DialogInfo {
	byte type;
	boolean active;
	byte level;
	String text;

	public DialogInfo(int iconXOffset, int iconYOffset, byte iconIndex, boolean isQuestline, byte level, String text) {
		this.type = iconIndex;
		this.active = true;
		this.level = level;
		this.text = text;
		System.out.println("dialogInfo : " + text);
	}
}
