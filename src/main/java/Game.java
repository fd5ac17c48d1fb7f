/*
 * Plays a scripted cutscene: when not typing, an Entity animated from /cg/cg.anu advances one
 * frame per update, and at listed frames it stops while the next group of script lines is typed
 * out beneath it. The owner calls update and render each tick. The typing flag switches between
 * the animating and typing modes. Chapter, line and charIndex mark the place in the script, and
 * typedText and visibleLines hold what is shown. After the final group, the scene's
 * setStateAndFade is called.
 */
import javax.microedition.lcdui.Graphics;

public final class Game {
	private int chapter;
	private int line;
	private int charIndex;
	private String[] visibleLines;
	private boolean typing;
	private StringBuffer typedText = new StringBuffer();

	// Dialogue script: one group of lines for each pause in the cutscene animation.
	private String[][] script = {
			{"在一个伸手不见黑夜的五指，空无一人的大街..."},
			{"一个神秘的身影出现在马路上。"},

			{"郭德纲：大家好，我就是非著名相声艺术家，郭德纲。",
				"郭德纲：趁着美丽的夜色来补充些新鲜尾气。"},
			
			{"郭德纲：怪哉，咋连个人都没呢？",
				"郭德纲：啊，都在观众席！ ^^"},

			{"郭德纲：好吧，难得这繁华地段空无一人，我来练练高端点的吧！",
				"郭德纲：大家是愿意听啊，还是愿意听啊，还是愿意听啊，我决不强求。",
				"郭德纲：既然大家都这么愿意，那我就勉为其难，来首大家听过的，海驴音！"},

			{
				"郭德纲：咦~~~~~~~呀~~~~~~哦~~~~~~~",
				"郭德纲：咳，咳...",
				"郭德纲：不好意思，起高了，这海驴音一般人还真整不了。",
			},

			{
				"郭德纲：不行了...大脑极度缺氧....让我歇歇。",

				"郭德纲：男人四十一朵花，我身体也跟朵花一样娇弱啊。",
			},
			{
				"郭德纲：好吧，休息差不多了。",

			},
			{
				"郭德纲：大家不远万米来捧场，给大家来个新段子！",
			},
			{
				"郭德纲：先来段于谦的父亲 - 王老爷子前两天刚发生的故事。",

				"郭德纲：说起这个事，还得先交代下王老爷子的孙子，李白。",

				"郭德纲：李白这小孩可了不得了，只差400分就考上清华，学习那是呱呱的。",
			},
			{
				"姜太公：那是，小白这娃娃啊，可惜了。",
			},
			{
				"郭德纲：？",
			},
			{
				"郭德纲：竟然有人....",
			},
			{
				"姜太公：虚虚实实，实实虚虚，所获非所得，所得非所获~",
			},
			{
				"姜太公：那边那位想必是传说中风流倜傥玉树临风高大威武潇洒英俊英雄无敌一树梨花压海棠迷倒万千少女的郭先生。",
			},
			{
				"郭德纲：不知老先生在此所钓何物？",
			},
			{
				"姜太公：佛曰：不可说，不可说  ^^。",
			},
			{
				"郭德纲：这位老先生可真有意思。",
			},

			{
				"郭德纲：啊~",
			},
			{
				"郭德纲：怎么~ 这么困~",
			}
	};

	Entity player;
	LevelData animation;

	public Game() {
		try {
			this.animation = LevelData.load("/cg/cg.anu", false, ImageLoader.getInstance());
		} catch (Exception e) {
			System.out.println("error!");
		}

		this.player = new Entity(this.animation, 120, 175);
		this.player.setFrame(0);
		this.player.play(0);

	}

	public final void render(Graphics g) {
		DrawUtil.fillRect(g, 0, 0, 240, 320, 0);
		this.player.paint(g);

		// Text shows only during a typing pause, 10 px from the left and one font line apart.
		if (visibleLines != null && typing) {
			for (int i = 0; i < visibleLines.length; i++) {
				if (visibleLines[i] != null) {
					DrawUtil.drawText(g, visibleLines[i], 10, 145 + i * GameScreen.fontHeight, 0xFFFFFF, 0);
				}
			}
		}
	}

	public final void update() {
		if (typing) {
			if (charIndex < script[chapter][line].length()) {
				typedText.append(script[chapter][line].charAt(charIndex));
				// One character is added per update, and the whole typed text is rewrapped to 220
				// px each time.
				visibleLines = GameUtil.wrapText(String.valueOf(typedText), GameScreen.font, 220);
				charIndex++;
			} else {
				// A finished line holds for 20 more updates: a 10-character line types on updates
				// 1 to 10, holds through update 30 and moves on at update 31.
				if (charIndex < script[chapter][line].length() + 20) {
					charIndex++;
				} else {
					if (line < script[chapter].length - 1) {
						line++;
						charIndex = 0;
						typedText.setLength(0);
						visibleLines = null;
					} else {
						// The last line of a group ends typing so the animation resumes; after the
						// final group the chapter index stays and setStateAndFade is called.
						if (chapter < script.length - 1) {
							chapter++;
						} else {
							_Project.instance.gameCanvas.scene.setStateAndFade((byte) 3, 6);
						}
						typing = false;
						charIndex = 0;
						line = 0;
						typedText.setLength(0);
						visibleLines = null;
					}
				}
			}
		} else {
			// Advancing stops at the last frame, so the animation holds its final image.
			if (player.getFrameIndex() < player.getFrameCount() - 1) {
				player.advance();
			}
			// A listed frame starts the next script group; typing then freezes the animation until
			// that group ends.
			switch (player.getFrameIndex()) {
				case 0:
				case 21:
				case 40:
				case 53:
				case 83:
				case 92:
				case 95:
				case 98:
				case 115:
				case 126:
				case 134:
				case 139:
				case 145:
				case 173:
				case 185:
				case 212:
				case 218:
				case 223:
				case 227:
				case 235:
					typing = true;
					break;
				default:
					break;
			}
		}

	}


}
