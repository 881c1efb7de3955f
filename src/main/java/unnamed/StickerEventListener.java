/*
 * Extends ViewInterface with eight numbered sticker callbacks, each taking one Command; an
 * implementer must supply all eight.
 */
package unnamed;

public interface StickerEventListener extends ViewInterface {
	void onStickerEvent1(Command first);
	void onStickerEvent2(Command second);
	void onStickerEvent3(Command third);
	void onStickerEvent4(Command fourth);
	void onStickerEvent5(Command fifth);
	void onStickerEvent6(Command sixth);
	void onStickerEvent7(Command seventh);
	void onStickerEvent8(Command eigth);
}
