/*
 * One scene serves many menu, text and splash screens, choosing its behaviour from flow.state in
 * every callback. enter fills the lines, the corner titles and the menu flag for the current
 * state. keyPressed moves a cursor in menu mode or a scroll offset in text mode, and hands soft
 * keys to back or select, which change GameData, the sound switches or the state through flow.
 * update counts ticks for the timed splash screens and the blinking prompt. render draws a
 * background per state, then either the selected menu row or a framed page of text, on a fixed 176
 * by 208 screen.
 */
import javax.microedition.lcdui.Canvas;

public final class StoryScene implements Scene
{
 
	public StoryScene(MainMidlet mainmidlet, GameData gamedata)
	{
		tick = 0;
		shown = false;
		pageLines = 0;
		flow = mainmidlet;
		data = gamedata;
	}

	public final void exit() {}

	public final void enter()
	{
		// Cursor, scroll and timer restart on every entry.
		cursor = scrollOffset = 0;
		tick = 0;
		// textFont refers to the same renderer and is used for wrapping and row height.
		font = new TextRenderer("/font", 0xffffff);
		textFont = font;
		// Rows that fit the 150 pixel text box at cellHeight+2 each; a cell height of 12 gives
		// 150/14 = 10.
		pageLines = (byte)(150 / (font.cellHeight + 2));
		// States without a case below fall through to the one-line fallback at the end.
		switch(flow.state)
		{
		case 11:
			SoundPlayer.playSound(0, false);
			return;

		case 1:
			SoundPlayer.stopAll();
			// The row count depends on phase 2, which adds the resume row, and on the "trap"
			// store, which adds the continue row, so it runs from 4 to 6; select relies on this
			// layout.
			if(data.phase == 2)
			{
				if (RecordStores.recordStoreExists("trap"))

					lines = new String[] {
							"", "", "", "", "", ""
					};

				else
					lines = new String[] {
							"",
							"",
							"",
							"",
							""};
			} else
			{
				if (RecordStores.recordStoreExists("trap"))

					lines = new String[] {
							"",
							"",
							"",
							"",
							""};
					else
						lines = new String[] {
							"", "", "", ""};
				// The title music starts here only outside phase 2.
				SoundPlayer.playSound(0, false);
			}
			leftTitle = "";
			rightTitle = "";
			menu = true;
			return;

		case 5:
			// Wrapped to 140 pixels, the width of the framed text area.
			lines = textFont.wrap("\u53d1\u884c: \u793a\u4f8b\u6e38\u620f\nwww.publisher.example\n\u5236\u4f5c: Sample Studio\nwww.studio.example".toCharArray(), 140);
			leftTitle = "";
			rightTitle = "";
			visibleLines = pageLines;
			menu = false;
			return;

		case 4:
			lines = textFont.wrap("".toCharArray(), 140);
			leftTitle = "";
			rightTitle = "";
			visibleLines = pageLines;
			menu = false;
			return;

		case 3:
			// The label is chosen by the current sound switch; select swaps it when toggling.
			lines = new String[] {SoundPlayer.isSoundEnabled() ? "" : "" };
			leftTitle = "";
			rightTitle = "";
			menu = true;
			return;
		case 6:
			lines = new String[] {
				SoundPlayer.isSoundEnabled() ? "" : "",
				 ""
			};
			leftTitle = "";
			rightTitle = "";
			menu = true;
			return;
			
		case 10:
			lines = new String[] {
				""
			};
			leftTitle = "";
			rightTitle = "";
			return;

		case 7:
			lines = new String[0];
			leftTitle = "";
			rightTitle = "";
			visibleLines = pageLines;
			menu = false;
			return;

		case 8:
			String s = null;
			// Phase 5 shows the closing story and plays music; any other phase shows the opening
			// story.
			if(data.phase == 5)
			{
				s = "\u5b89\u5a1c\u6210\u529f\u628a\u5e7d\u7075\u516c\u9986\u5185\u7684\u6028\u9b42\u5e7d\u7075\u6740\u624b\u5c01\u5370\u3002\u77ed\u77ed\u51e0\u5929\u7684\u6297\u654c\uff0c\u5728\u4eba\u4e16\u95f4\u7adf\u5df2\u5386\u5341\u5e74\uff0c\u5b89\u5a1c\u4e00\u76f4\u5728\u8fd9\u65f6\u7a7a\u626d\u66f2\u7684\u516c\u9986\u5185\u8ff7\u5931\uff0c\u9003\u4e0d\u6389\u5e7d\u7075\u6740\u624b\u56f0\u4f4f\u95ef\u5165\u8005\u7684\u547d\u8fd0\u2026\u2026";
				leftTitle = "";
				rightTitle = "";
				SoundPlayer.playSound(0, false);
			} else
			{
				s = "\u88ab\u8bc5\u5492\u7684\u5e7d\u7075\u516c\u9986\u5185\u5145\u6ee1\u4e86\u8be1\u5f02\u6c14\u6c1b\uff0c\u4f4f\u5ba2\u79bb\u5947\u5931\u8e2a\u3002\u5b89\u5a1c\u7684\u597d\u670b\u53cb\u82cf\u83f2\u4e3a\u4e86\u7814\u7a76\u8fd9\u6240\u5927\u5c4b\u7684\u7075\u9b42\u771f\u76f8\u8fdb\u5165\u5927\u5c4b\uff0c\u81ea\u6b64\u4fbf\u6773\u65e0\u97f3\u8baf\uff0c\u5b89\u5a1c\u4e3a\u4e86\u8425\u6551\u597d\u670b\u53cb\u53ca\u67e5\u51fa\u771f\u76f8\uff0c\u95ef\u5165\u5e7d\u7075\u516c\u9986\u3002\u5b89\u5a1c\u53d1\u73b0\u4e00\u7fa4\u6028\u7075\u5b88\u62a4\u7740\u4e00\u80a1\u795e\u79d8\u529b\u91cf\uff0c\u4e8e\u662f\u5c55\u5f00\u4e86\u4e0e\u5e7d\u7075\u6740\u624b\u7684\u89d2\u529b\u5bf9\u51b3\u2026\u2026";
				leftTitle = "";
				rightTitle = "";
			}
			lines = textFont.wrap(s.toCharArray(), 140);
			visibleLines = pageLines;
			menu = false;
			return;

		case 16:
			// Wider wrap and a fixed 10 rows for this screen; update or any key ends the program.
			lines = textFont.wrap("".toCharArray(), 150);
			leftTitle = "";
			rightTitle = "";
			visibleLines = 10;
			menu = false;
			return;
		}
		lines = new String[] {
			""
		};
		leftTitle = "";
		rightTitle = "";
	}

	public final void update()
	{
		switch(flow.state)
		{
		case 11:
			tick++;
			break;

		// The splash at state 0 moves to the title prompt after 60 ticks.
		case 0:
			tick++;
			if(tick > 60)
				flow.switchScene((byte)11);
			break;

		// States 14 and 15 each last 40 ticks, then lead to the title prompt in state 11.
		case 14:
			tick++;
			if(tick > 40)
				flow.switchScene((byte)15);
			break;

		case 15:
			tick++;
			if(tick > 40)
				flow.switchScene((byte)11);
			break;

		case 16:
			tick++;
			if(tick > 100)
				flow.finish();
			break;

		default:
			return;
		}
	}

	public final void keyReleased(int key)
	{
	}

	public final void keyPressed(int key)
	{
		// The per-state handling runs first; states that return here skip the shared soft key and
		// up or down handling.
		switch(flow.state)
		{
		case 7:
			switch(key)
			{
			case -4:
			case Canvas.KEY_NUM6:
				// In state 7 the cursor picks one of three choices, from 0 to 2.
				if(cursor < 2)
					cursor++;
				break;

			case -3:
			case Canvas.KEY_NUM4:
				if(cursor > 0)
					cursor--;
				break;
			}
			break;

		case 11:
			flow.switchScene((byte)1);
			return;

		case 12:
		case 13:
			return;

		case 16:
			flow.finish();
			return;
		}
		// Each negative device code shares its action with the keypad digit beside it.
		switch(key)
		{
		case -7:
			back();
			break;

		case -6:
		case -5:
		case Canvas.KEY_NUM5:
			select();
			break;

		case -2:
		case Canvas.KEY_NUM8:
			if(menu)
			{
				if(cursor < lines.length - 1)
					cursor++;
			} else
			if(scrollOffset < lines.length - visibleLines)
				scrollOffset++;
			break;

		case -1:
		case Canvas.KEY_NUM2:
			if(menu)
			{
				if(cursor > 0)
					cursor--;
			} else
			if(scrollOffset > 0)
				scrollOffset--;
			break;
		}
	}

	public final void render(Painter g)
	{
		// The first switch draws the background for the state and the second draws the menu row or
		// the text page on top.
		switch(flow.state)
		{
		case 0:
			g.setColor(0xffffff);
			g.setClipRect(0, 0, 176, 208);			
			g.fillRectangle(0, 0, 176, 208);
			// Centred by halving the spare space: an image 100 pixels wide lands at x 38.
			g.drawImageAt(0, (176 - g.getImageWidth(0)) / 2, (208 - g.getImageHeight(0)) / 2);
			break;

		case 1:
			g.setColor(0x0);
			g.setClipRect(0,0,176,208);			
			g.fillRectangle(0,0,176,208);
			g.drawImageAt(1, (176 - g.getImageWidth(1)) / 2, 0);
			drawTitles(g);
			break;

		case 2:
		case 3:
		case 4:
		case 5:
			g.setColorRGB(0, 0, 0);
			g.drawImageAt(1, (176 - g.getImageWidth(1)) / 2, 0);
			drawTitles(g);
			break;

		case 6:
			g.setColorRGB(0, 0, 0);
			g.fillRectangle(0, 150, 176, 58);
			drawTitles(g);
			break;

		case 8:
			g.setColorRGB(0, 0, 0);
			g.fillRectangle(0, 0, 176, 208);
			drawTitles(g);
			break;

		case 10:
			g.setColor(0x0);
			g.setClipRect(0,0,176,208);			
			g.fillRectangle(0,0,176,208);
			font.drawText(g, 88, 104 - font.cellHeight, "", TextRenderer.ALIGN_MIDDLE);
			drawTitles(g);
			break;

		case 11:
			g.setColor(0x0);
			g.setClipRect(0,0,176,208);			
			g.fillRectangle(0,0,176,208);
			g.drawImageAt(1, (176 - g.getImageWidth(1)) / 2, 0);
			// blinking prompt
			if(tick / 5 % 2 == 0)
				font.drawText(g, 88, 164, "", TextRenderer.ALIGN_MIDDLE);
			break;

		case 12:
			g.setColor(0x0);
			g.setClipRect(0,0,176,208);			
			g.fillRectangle(0,0,176,208);
			font.drawText(g, 88, 104, "", TextRenderer.ALIGN_MIDDLE);
			// switch only after this screen has been drawn once
			if(shown)
				flow.switchScene((byte)13);
			shown = true;
			// Returning here skips the second switch, so this screen shows only its message.
			return;

		case 14:
			g.setColor(0xffffff);
			g.setClipRect(0,0,176,208);			
			g.fillRectangle(0,0,176,208);
			g.drawImageAt(24, (176 - g.getImageWidth(24)) / 2, (208 - g.getImageHeight(24)) / 2);
			break;

		case 15:
			g.setColor(0xffffff);
			g.setClipRect(0,0,176,208);			
			g.fillRectangle(0,0,176,208);
			g.drawImageAt(25, (176 - g.getImageWidth(25)) / 2, (208 - g.getImageHeight(25)) / 2);
			break;

		case 16:
			g.setColor(0xffffff);
			g.setClipRect(0,0,176,208);			
			g.fillRectangle(0,0,176,208);
			// Colour 0 draws the text in black on the white background.
			drawTextLines(g, (short)13, (short)29, (short)150, (short)208, 0);
			break;
		}
		
		switch(flow.state)
		{
		case 1:
		case 3:
		case 6:
			g.setColor(0xffffff);			
			if (cursor > 0)
			{
				// Two 5 by 3 parts of image 12 act as up and down arrows, shown only when rows lie
				// above or below the cursor.
				g.drawImage(12, 86, 158, 5, 3, -218, 0);
			}
			// Only the selected row is drawn, centred horizontally at y 164.
			font.drawText(g, (176 - font.width(lines[cursor])) / 2, 164, lines[cursor]);		
			if (cursor < lines.length - 1)
			{
				// The down arrow sits 3 pixels below the bottom of the label row.
				g.drawImage(12, 86, 164 + font.cellHeight + 6 - 3, 5, 3, -223, -2);
			}
			break;

		case 2:
		case 4:
		case 5:
		case 7:
		case 8:
			// The text starts 4 pixels past x 11, just inside the frame drawn at x 13.
			drawFrame(g, (short)13, (short)29, (short)150, (short)150);
			drawTextLinesWhite(g, (short)11, (short)29, (short)146, (short)150);
			break;
		}
	}

	private void drawTextLinesWhite(Painter g, short x, short y, short width, short height)
	{
		drawTextLines(g, x, y, width, height, 0xffffff);
	}

	private void drawTextLines(Painter g, short x, short y, short width, short height, int color)
	{

		// The colour stays on the shared renderer after this call and affects later text drawn
		// with it.
		font.color = color;
		// Rows from scrollOffset up to visibleLines later are drawn, and indexes past the end are
		// skipped; at a cell height of 12 the k-th visible row sits at y+4+13k.
		for(int i = scrollOffset; i < scrollOffset + visibleLines; i++)
		{
			if(i < lines.length)
				font.drawText(g, x + 4, y + 4 + (i - scrollOffset) * (textFont.cellHeight + 1), lines[i]);
		}

		// scroll arrows
		if(scrollOffset + visibleLines < lines.length)
			g.drawImage(12, (x + width) - 10 + 7, y + height - 8, 5, 3, -223, -2);		
		if(scrollOffset > 0)
			g.drawImage(12, (x + width) - 10 + 7, y + height - 15, 5, 3, -218, 0);		
	}

	private void drawFrame(Painter g, short x, short y, short width, short height)
	{
		g.setColor(0xffffff);
		g.fillRectangle(x,y,width,height);

		g.setColor(0xffffff);
		g.fillRectangle(x+1,y+1,width-2, height-2);

		g.setColor(0x945131);		
		g.fillRectangle(x+2,y+2, width-4, height-4);
	}
	
	
	
	private void drawTitles(Painter g)
	{
		int leftWidth = font.width(leftTitle);
		int rightWidth = font.width(rightTitle);
		if(leftWidth != 0)
			font.drawText(g, 3, 208 - font.cellHeight - 1, leftTitle);
		if(rightWidth != 0)
			font.drawText(g, 173 - rightWidth, 208 - font.cellHeight - 1, rightTitle);
	}

	public final void back()
	{
		switch(flow.state)
		{
		case 2:
		case 4:
		case 5:
			flow.switchScene((byte)1);
			break;

		case 3:
			flow.switchScene((byte)1);
			break;
			
		case 6:
			// Backing out of the pause options resumes play the same way as the menu resume row.
			data.setPhase((byte)3);
			flow.switchScene((byte)9);
			break;
			
		case 1:
			// Back on the main menu goes to state 16, which quits after 100 ticks or a key.
			flow.switchScene((byte)16);			
			break;

		case 10:
			// Back on this prompt starts without sound, while select starts with it; both continue
			// to the splash at state 14.
			SoundPlayer.setSoundEnabled(false);
			flow.switchScene((byte)14);
			break;
		}
	}

	public final void select()
	{
		switch(flow.state)
		{	
		case 1:			
			// The labels are all empty, so the row tells the branches apart: resume shows only
			// while play is paused and continue only while a save exists.
			int row = cursor + scrollOffset + (data.phase == 2 ? 0 : 1);
			// Example: outside phase 2 and with no save, cursor 0 gives row 1, a new game, and
			// cursor 1 gives row 2, bumped to 3, the sound options.
			if(row > 1 && !RecordStores.recordStoreExists("trap"))
				row++;
			if(row == 0)
			{
				data.setPhase((byte)3);
				flow.switchScene((byte)9);
			} else 
			if(row == 1)
			{
				// A new game resets the phase and the game data, then shows the opening story.
				data.setPhase((byte)0);	
				data.init();				
				flow.switchScene((byte)8);
			} else 
			if(row == 2)
			{
				data.setPhase((byte)0);
				// Continue flags the saved game for loading before moving on to state 9.
				data.loadSave = true;
				flow.setChoice((byte)9);
			} else 
			if(row == 3)
			{
				flow.switchScene((byte)3);
			} else if(row == 4) 
			{
				flow.switchScene((byte)4);
			} else 
			if(row == 5) 
			{
	 			flow.switchScene((byte)5);   				
			}
			
			break;
		

		case 3:
			switch(cursor)
			{
			case 0:
				if(SoundPlayer.isSoundEnabled())
				{
					lines[0] = "";
					SoundPlayer.setSoundEnabled(false);
				} else
				{
					lines[0] = "";
					SoundPlayer.setSoundEnabled(true);
				}
				break;
			}
			break;

        case 6:			
			String line = lines[cursor];
			if(line.equals(""))
			{
				lines[0] = "";
				SoundPlayer.setSoundEnabled(false);
			} else 
			if(line.equals(""))
			{
				lines[0] = "";
				SoundPlayer.setSoundEnabled(true);
			} else 
			if(line.equals(""))
			{
				lines[1] = "";
				SoundPlayer.setVibraEnabled(false);
			} else 
			if(line.equals(""))
			{
				lines[1] = "";
				SoundPlayer.setVibraEnabled(true);
				// The sample vibration works here because the switch was turned on by the line
				// above.
				SoundPlayer.vibrate();
			} else 
			if(line.equals(""))
			{
				flow.switchScene((byte)1);
			}
			break;

		case 7:
			flow.switchScene((byte)8);
			break;

		case 8:	
			// After the closing story the player returns to the main menu; after the opening story
			// play begins through state 9.
			if(data.phase == 5)
			{
				flow.switchScene((byte)1);
			} else
			{
				flow.setChoice((byte)9);
			}
			break;

		case 10:
			SoundPlayer.setSoundEnabled(true);
			flow.switchScene((byte)14);
			break;
		}
	}

	/**
	 * Counts update calls in timed states; reset by enter.
	 */
	private int tick;
	private boolean shown;
	/**
	 * The selected menu row, or in state 7 a choice from 0 to 2.
	 */
	private byte cursor;
	/**
	 * Index of the first text line shown in text mode.
	 */
	private byte scrollOffset;
	private String lines[];
	private String leftTitle;
	private String rightTitle;
	private MainMidlet flow;
	private GameData data;
	/**
	 * Rows drawn per page in text mode.
	 */
	private byte visibleLines;
	/**
	 * Chooses whether up and down move the cursor or scroll the text.
	 */
	private boolean menu;
	private TextRenderer font;
	private byte pageLines;

	private TextRenderer textFont;
	
	
}
