/*
 * Draws the character panels of the menu (character info, character creation, character selection,
 * equipment slots and item list) and handles their touch input in the same pass. Each method takes
 * a MenuState and a rectangle, draws the frame through the inherited panel helpers, and splits the
 * rest into boxes sized from Screen.rowHeight. It then checks menu.pointerX/pointerY and
 * pointerAction to change menu.stage, index or faction, or to set GameCanvas.pendingCommand.
 * Selection lives in the MenuState across frames, so an index moved by a touch in one frame is
 * normalized at the start of the next draw. Box backgrounds come in pairs per theme in
 * splashImages: the even entry is the normal look and the next one is the selected look.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 角色相关面板的绘制与触控处理，所有方法都是静态的。
 */
public final class CharacterPanelRenderer extends BasePanel {

    /**
     绘制角色信息面板：第一行为性别图标 + “昵称[性别]”，底部为左右两个按钮文字，最后绘制菜单条。
     */
    private static void drawGenderPanel(Graphics g, MenuState menu, int x, int y, int w, int h) {
        // 绘制面框（含指令按钮）
        drawWindowWithScroll(g, menu, x, y, w, h, true);

        // 画角色信息
        String info = Player.self.nickname + "[男性]";//角色姓名
        // Width of the icon plus the text, used only to center the row horizontally. For example,
        // with w = 200 and infoLen = 80, sexX becomes x + 60.
        int infoLen = tileImages[0].getHeight() + Screen.font.stringWidth(info);
        
        String sex;
        Object job = null; 
        if (Player.self.classId % 2 == 0) 
        	sex="[女性]";//偶数是女，奇数是男性
        else sex="[男性]";                
        int sexX = x + (w - infoLen) / 2;
        // tileImages is indexed by classId, so the same class selects both the icon and the gender
        // suffix. The icon is centered vertically in the first text row, 9 px below the top edge.
        int iconY = y + 9 + (Screen.rowHeight - tileImages[Player.self.classId].getHeight()) / 2;
        g.drawImage(tileImages[Player.self.classId], sexX, iconY, 0);
        Screen.drawText(g, Player.self.nickname + sex, sexX + tileImages[Player.self.classId].getWidth(), y + 9 + (Screen.rowHeight - Screen.fontHeight) / 2, 0, 16777215);
        //绘制左右按钮
        int buttonY = y + h - 9 - Screen.rowHeight + (Screen.rowHeight - Screen.fontHeight) / 2;
        // Label 1 is left-aligned 15 px inside the left edge. Label 2 is drawn with anchor 24 at
        // the right edge, so the two texts sit at opposite corners of the bottom row.
        Screen.drawText(g, menu.labels[1], x + 15, buttonY, 0, 16776960);
        Screen.drawText(g, menu.labels[2], x + w - 15, buttonY, 24, 16776960);
        //绘制菜单条
        Screen.menuBar.menu = menu;
        Screen.menuBar.draw(g, false);

    }

    /**
     绘制"创建角色"面板并处理触控：
     上方为两个预览形象，中间一排为 [女] [门派切换] [男]，
     其下为门派说明框，底部为昵称输入行。
     */
    private static void drawCreateCharacter(Graphics g, MenuState menu, int x, int y, int w, int h) {
        // The title is set before drawFramedPanel so that the frame draws it.
        menu.labels[0] = "创建角色";
        drawFramedPanel(g, menu, x, y, w, h, 0, true);
        
        // Removes the frame margins, title row and bottom row from the height. For example, h =
        // 240 with rowHeight 20 leaves 240 - 56 = 184.
        h -= 18 + 2*Screen.rowHeight - 2;
        //区域划分
        x += 4; y += 9 + Screen.rowHeight - 1;
        w -= 8; 
        // Height of the preview area. The rest is split between the selector row, the description
        // box and the nickname row. With h = 184 and rowHeight 20, y0 = (184 - 40 + 2) / 2 = 73.
        int y0 = (h - 2*Screen.rowHeight + 2) / 2;
        
        // One flag per focusable area, set from menu.stage: 0 is the preview, 1 the faction row, 2
        // the description and 3 the nickname. The two gender boxes beside the faction selector
        // never take the selected look.
        boolean[] pageList = new boolean[4];
        //“昵称：”标签宽度
        int labelW = Screen.font.stringWidth("昵称：") + 16;
        for (int i = 0; i < pageList.length; i++) {
            pageList[i] = (i == menu.stage);
        }
        
        menu.stage = Screen.limitIndex(menu.stage, 4);
        // Both values index two-entry arrays below (sexNameList, gzNameList), so they are
        // normalized with Screen.wrapIndex before use. The previous frame's touch may have moved
        // faction by one in either direction.
        menu.index = Screen.wrapIndex(menu.index, 2);//性别
        menu.faction = Screen.wrapIndex(menu.faction, 2);//门派

        //预览区
        drawStateBox(g, splashImages[(themeIndex << 1) + (pageList[0] ? 1 : 0)], x, y, w, y0, (pageList[0] ? 1 : 0), 1);

        //[女] [-门派-] [男]
        drawStateBox(g, splashImages[(themeIndex << 1)], x,           y+y0-1,             w/4,            Screen.rowHeight, 0, 1);
        // The middle box spans half the width. The right box takes whatever remains, so rounding
        // from w/4 and w/2 never leaves a gap at the right edge.
        drawStateBox(g, splashImages[(themeIndex << 1) + (pageList[1] ? 1 : 0)], x+w/4-1,       y+y0-1, w/2,            Screen.rowHeight, (pageList[1] ? 1 : 0), 1);//门派
        drawStateBox(g, splashImages[(themeIndex << 1)], x+w/4-1+w/2-1, y+y0-1, w-(w/4-1+w/2-1), Screen.rowHeight, 0, 1);

        //门派说明
        drawStateBox(g, splashImages[(themeIndex << 1) + (pageList[2] ? 1 : 0)], x,           y+y0-1+Screen.rowHeight-1, w,               h-2*Screen.rowHeight+2-y0+1,             (pageList[2] ? 1 : 0), 1);
        
        //昵称
        drawStateBox(g, splashImages[(themeIndex << 1) + (pageList[3] ? 1 : 0)], x,          y+y0-1+Screen.rowHeight-1+(h-2*Screen.rowHeight+2-y0+1)-1, labelW,              Screen.rowHeight, (pageList[3] ? 1 : 0), 1);
        // The nickname row is two boxes: a fixed-width label cell of labelW, and an input cell
        // that overlaps it by 1 px and fills the rest of the width.
        drawStateBox(g, splashImages[(themeIndex << 1) + (pageList[3] ? 1 : 0)], x+labelW-1,y+y0-1+Screen.rowHeight-1+(h-2*Screen.rowHeight+2-y0+1)-1, w-labelW+1, Screen.rowHeight, (pageList[3] ? 1 : 0), 1);
        //左右箭头
        Screen.drawImageRegion(g, arrowImage, x+w/4-1+2,         y+y0-1+(Screen.rowHeight-7)/2, 7, 0, 7, 5, 1);
        // The same arrow strip is drawn with transform 1 on the left and transform 3 on the right,
        // so the two arrows point in opposite directions at both ends of the faction box.
        Screen.drawImageRegion(g, arrowImage, x+w/4-1+w/2-1-7,   y+y0-1+(Screen.rowHeight-7)/2, 7, 0, 7, 5, 3);

        
        //绘制文字
        //门派
        String[] gzNameList = new String[] {"武林世家", "江湖豪杰"};
        int color1 = 0xffffff;
        int color2 = 0xffffff;
        // color1 marks the faction text when stage 1 is focused, and color2 marks the nickname
        // label and text when stage 3 is focused.
        if (menu.stage == 1) color1 = 0xffff00;
        else if (menu.stage == 3) color2 = 0xffff00;
        
        //性别
        String[] sexNameList = new String[] {"女", "男"};
        int[] sexColor = new int[2];
        if (menu.index == 0) {
        	sexColor[0] = 0x00ff00;
        	sexColor[1] = 0xffffff;
        }
        else if (menu.index == 1) {
        	sexColor[0] = 0xffffff;
        	sexColor[1] = 0x00ff00;
        }
        
        //绘制预览的小人物
        int posX = x+w/4;
        int posY = y+y0/2+20;
  
        // One Npc is reused for both previews. Only headIcon and shadowSize change between the two
        // draws.
        Npc mount = new Npc();
        mount.headIcon = (byte)((0 == menu.index) ? 3 : 4);
        //选中形象下的标记
        Painter.drawAnimation(g, 4, PacketBuilder.msgTemplateOneZero[0], -1, -1, -1, PacketBuilder.msgTemplateOneOne, null, x+w/2*menu.index + w/4, posY, 0, 0, true, (byte) 1);       
        mount.levelOffset = 3;
        mount.shadowSize  = (byte)(menu.faction*2);        
        Painter.drawNpc(g, GameOptions.spriteFor(mount.levelOffset, mount.shadowSize), mount, posX, posY, 0, 0, true, (byte) 2);

        posX = x+w/2+w/4;
        posY = y+y0/2+20;
        mount.shadowSize++;
        // headIcon 3 marks the figure matching the chosen gender and 4 marks the other one.
        mount.headIcon = (byte) ((1 == menu.index) ? 3 : 4);
     
        Painter.drawNpc(g, GameOptions.spriteFor(mount.levelOffset, mount.shadowSize), mount, posX, posY, 0, 0, true, (byte) 2);
        
        //绘制文字
        //性别
        int textX = x + (w/4-Screen.font.stringWidth(sexNameList[0]))/2;
        int textY = y + y0-1 + (Screen.rowHeight - Screen.fontHeight)/2;        
        Screen.drawText(g, sexNameList[0], textX, textY, 0,
                sexColor[0] );
        //门派
        textX = x + w/4-1 + (w/2-Screen.font.stringWidth(gzNameList[menu.faction]))/2;
        Screen.drawText(g, gzNameList[menu.faction], textX, textY, 0,
                color1);

        
        textX = x + w/4-1+w/2-1 + (w-(w/4-1+w/2-1)-Screen.font.stringWidth(sexNameList[1]))/2;
        Screen.drawText(g, sexNameList[1], textX, textY, 0,
                sexColor[1]);

        
        Screen.descriptionBox.draw(g, false);
        int labelX = x + (labelW-Screen.font.stringWidth("昵称："))/2;
        int labelY = y + y0-1 + Screen.rowHeight-1 + (h-2*Screen.rowHeight+2-y0+1)-1 + (Screen.rowHeight - Screen.fontHeight)/2;
        Screen.drawText(g, "昵称：", labelX, labelY, 0, color2);//昵称
        int nameX = x + labelW - 1 + 8;
        // The nickname is drawn after the label cell plus an 8 px indent. The caret below is
        // measured from the same nameX.
        Screen.drawText(g, nameText, nameX, labelY, 0, color2);//昵称框

        //输入昵称时闪烁的光标
        if (menu.stage == 3 && GameCanvas.animTick % 2L == 0L) {
            g.setColor(color2);
            int caretX = nameX + Screen.font.stringWidth(nameText);
            g.drawLine(caretX,
                    labelY,
                    caretX,
                    labelY+Screen.fontHeight);   
        }


        //处理触控事件
        if (Screen.intersects(menu.pointerX, menu.pointerY, 1, 1,
                0, y, w/2, y0)) {
            // Each region reacts to action 2 and then sets pointerAction to 0. This else-if chain
            // tests regions in order and the first match wins, so the preview halves take priority
            // over the boxes below them.
            if (menu.pointerAction == 2) {
                menu.stage = 0;
                menu.index = 0;//女性
                menu.pointerAction = 0;
            }
        }
        else
            if (Screen.intersects(menu.pointerX, menu.pointerY, 1, 1,
                    w/2, y, w/2, y0)) {
                if (menu.pointerAction == 2) {
                    menu.stage = 0;
                    menu.index = 1;//男性
                    menu.pointerAction = 0;
                }
            }
        else
            if (Screen.intersects(menu.pointerX, menu.pointerY, 1, 1,
                x, y+y0-1, w/4, Screen.rowHeight)) {
            if (menu.pointerAction == 2) {
                menu.index = 0;//女性
                menu.pointerAction = 0;
            }
        } 
        else
            if (Screen.intersects(menu.pointerX, menu.pointerY, 1, 1,
                    x+w*3/4, y+y0-1, w/4, Screen.rowHeight)) {
                if (menu.pointerAction == 2) {
                    menu.index = 1;//男性
                    menu.pointerAction = 0;
                }
            } 
        else
            if (Screen.intersects(menu.pointerX, menu.pointerY, 1, 1,
                    x+w/4-1, y+y0-1, w/2, Screen.rowHeight)) {
                if (menu.pointerAction == 2) {
                    menu.stage = 1;
                    menu.faction--;
                    menu.pointerAction = 0;
                }
            } 
        else
            if (Screen.intersects(menu.pointerX, menu.pointerY, 1, 1, 
                    x+w/4-1+w/2,  y+y0-1, w/2, Screen.rowHeight)) {
                if (menu.pointerAction == 2) {
                    menu.stage = 1;
                    menu.faction++;
                    menu.pointerAction = 0;
                }
            } 
        else
            if (Screen.intersects(menu.pointerX, menu.pointerY, 1, 1,
                    x, y+y0-1+Screen.rowHeight-1, w, (h-2*Screen.rowHeight+2-y0+1))) {
                // In the description box, action 1 gives it focus and forwards the press to
                // Screen.descriptionBox. Action 2 is consumed and raises pendingCommand -5, the
                // same command the nickname row sends.
                if (menu.pointerAction == 1) {
                    menu.stage = 2;
                    Screen.descriptionBox.press();
                }
                else if (menu.pointerAction == 2) {
                    //确定按钮
                    menu.pointerAction = 0;
                    GameCanvas.pendingCommand = -5;
                }
            } 
        else
            if (Screen.intersects(menu.pointerX, menu.pointerY, 1, 1,
                    x+labelW-1, y+y0-1+Screen.rowHeight-1+(h-2*Screen.rowHeight+2-y0+1)-1, w-50+1, Screen.rowHeight)) {
                //输入昵称
                if (menu.pointerAction == 2) {
                    menu.pointerAction = 0;
                    // Focusing stage 3 also turns on the blinking caret and the focus color of the
                    // nickname row on later frames.
                    menu.stage = 3;

                    //进入输入昵称的输入框
                    GameCanvas.pendingCommand = -5;
                }
            }
        
    }
    
    /**
     绘制"选择角色"面板并处理触控：
     每页两张角色卡片，上部为形象、昵称与门派，下部为“删除角色”/“创建角色”按钮；
     顶部左右箭头翻页。
     */
    private static void drawSelectCharacter(Graphics g, MenuState menu, int x, int y, int w, int h) {
        // The title is set before drawFramedPanel so that the frame draws it.
        menu.labels[0] = "选择角色";
        drawFramedPanel(g, menu, x, y, w, h, 0, true);
        
        //区域划分
        int left = x + 4;
        int top = y + 9 + Screen.rowHeight - 1;
        int x0 = (w - 8) / 2;
        // Card height: the frame, title and bottom rows are removed, and one more row is kept for
        // the button under each card. For example, h = 240 with rowHeight 20 gives 182 - 20 + 1 =
        // 163.
        int y0 = (h - 18 - 2*Screen.rowHeight + 2) - Screen.rowHeight + 1;
        
        
        //绘制列表
        int x3,y3;
        boolean[] pageList;


        // Each element of friendList is read as an Object[] whose entry 0 is the name String and
        // entry 1 is an int[] of character data.
        int roleCount = GameCanvas.friendList.size();
        int dwCount = 3;
        // There are at least three slots, so spare slots show the create button. With one role,
        // slots 1 and 2 are create slots. With five roles there are five slots and none of them is
        // a create slot.
        if (roleCount > 3)
            dwCount = roleCount;

        int coan = 2;
        // Two cards per page. The returned pair is used as the start and the exclusive end of the
        // slots drawn in this frame.
        int[] fanner = Screen.pageRange(menu.index, dwCount, coan);
        menu.index = Screen.wrapIndex(menu.index, dwCount);
        menu.stage = Screen.wrapIndex(menu.stage, coan);
        
        String createStringVal;//按钮文字
        for (int i = fanner[0]; i < fanner[1]; i++) {
            
            // Column on the page (0 or 1), which sets the card's x offset of x0 * i2.
            int i2 = i - fanner[0];
            pageList = new boolean[coan];
            int[] genderList = new int[coan];//文字颜色
            int[] sexList = new int[coan];//角色数据
            
            String roleNameVal = "";
            
            if (i < roleCount) {
            	Object[] obj = (Object[]) GameCanvas.friendList.elementAt(i);
                roleNameVal = (String) obj[0];//角色名
                sexList = (int[]) obj[1];
                createStringVal = "删除角色";
            } else {
                createStringVal = "创建角色";
            }
            
            // Touch is handled before the card is drawn, so the highlight already shows this
            // frame's touch. Hovering the card sets stage 0 and hovering the button sets stage 1,
            // whatever the action value. Action 1 also moves index to this slot, and action 2
            // raises pendingCommand -5.
            if (Screen.intersects(menu.pointerX, menu.pointerY, 1, 1,
                    left+x0*i2, top, x0, y0)) {
                menu.stage = 0;
                if (menu.pointerAction == 1)
                    menu.index = i;
                else if (menu.pointerAction == 2) {
                    menu.pointerAction = 0;
                    GameCanvas.pendingCommand = -5;
                }
            } else if (Screen.intersects(menu.pointerX, menu.pointerY, 1, 1,
                    left+x0*i2, top+y0-1, x0, Screen.rowHeight)) {//卡片下方按钮
                menu.stage = 1;
                if (menu.pointerAction == 1)
                    menu.index = i;
                else if (menu.pointerAction == 2) {
                    menu.pointerAction = 0;
                    GameCanvas.pendingCommand = -5;
                }
            }
            
            // Only the slot at menu.index is highlighted, and stage decides whether its card or
            // its button gets the selected box and text color.
            if (menu.index == i) {
                if (menu.stage == 0) {
                    pageList[0] = true;//角色卡片被选中
                    pageList[1] = false;
                    
                    genderList[0] = 0xffff00;
                    genderList[1] = 0xffffff;
                } else if (menu.stage == 1) {
                	pageList[0] = false;
                	pageList[1] = true;//下方按钮被选中
                	
                	genderList[0] = 0xffffff;
                	genderList[1] = 0xffff00;
                }
            } else {
            	pageList[0] = false;
            	pageList[1] = false;
                genderList[0] = 0xffffff;
            	genderList[1] = 0xffffff;
            }
            
            //上半区按 4/5 分为形象区与门派区
            drawStateBox(g, splashImages[(themeIndex << 1) + (pageList[0] ? 1 : 0)], left+x0*i2, top, x0, y0*4/5, (pageList[0] ? 1 : 0), 1);
            // The card is split at 4/5 of its height into the figure area and a faction strip that
            // overlaps it by 1 px. With y0 = 163, that gives 130 px and 34 px.
            drawStateBox(g, splashImages[(themeIndex << 1) + (pageList[0] ? 1 : 0)], left+x0*i2, top+y0*4/5-1, x0, y0-y0*4/5+1, (pageList[0] ? 1 : 0), 1);
            //下半区按钮
            drawStateBox(g, splashImages[(themeIndex << 1) + (pageList[1] ? 1 : 0)], left+x0*i2, top+y0-1, x0, Screen.rowHeight, (pageList[1] ? 1 : 0), 1);

            if (i < roleCount) {
            
                //角色形象中心点
                int npcX = left+x0*i2+x0/2;
                int npcShadowY = top+y0*4/5/2+20;
                
                //绘制影子 + 角色形象
                g.drawImage(portraitImage, npcX-12, npcShadowY-6, 0);

                Npc mount = new Npc();
                mount.aggression = 2;
                mount.direction = 0;
                // The data value modulo 4 picks one of the four sprite variants, following the
                // same faction-to-variant mapping as the create panel.
                mount.shadowSize = (byte)(sexList[1] % 4);
                mount.levelOffset = 3;
                mount.headIcon = (byte)((i == menu.index) ? 3 : 4);
             
                Painter.drawNpc(g, GameOptions.spriteFor(mount.levelOffset, mount.shadowSize), mount, npcX, npcShadowY, 0, 0, true, (byte) 2);

                
                //昵称
                x3 = npcX - Screen.font.stringWidth(roleNameVal)/2;
                // The name is placed 40 px above the figure's base point, which is where the
                // sprite is anchored.
                y3 = npcShadowY - 40 - Screen.fontHeight;
                Screen.drawText(g, roleNameVal, x3, y3, 0, genderList[0]);

                
                //门派
                String factionName = "武林世家";
                // Variants 2 and 3 belong to the second faction, matching how the create panel
                // picks faction * 2 and faction * 2 + 1.
                if (mount.shadowSize > 1)
                    factionName = "江湖豪杰";
                x3 = left+x0*i2 + (x0-Screen.font.stringWidth(factionName))/2;
                y3 = top+y0*4/5-1 + (y0-y0*4/5+1-Screen.fontHeight)/2;       
                Screen.drawText(g, factionName, x3, y3, 0, genderList[0]);

                
            }
            
            //角色操作
            int x2 = left+x0*i2 + (x0-Screen.font.stringWidth(createStringVal))/2;
            int y2 = top+y0-1 + (Screen.rowHeight - Screen.fontHeight)/2;
            
            // The button text is drawn for every slot, including empty create slots, using the
            // button color chosen above.
            Screen.drawText(g, createStringVal, x2, y2, 0, genderList[1]);

        }

        //翻页箭头
        y3 = y + 9 + (Screen.rowHeight - 5)/2;
        Screen.drawImageRegion(g, arrowImage, x+10, y3, 7, 0, 7, 5, 1);
        Screen.drawImageRegion(g, arrowImage, x+w-16, y3, 7, 0, 7, 5, 3);

        if (Screen.intersects(menu.pointerX, menu.pointerY, 1, 1, 
                0, y3, 16, Screen.rowHeight)) {
            if (menu.pointerAction == 1) {
                menu.index--;
                
            } else if (menu.pointerAction == 2) {
                menu.pointerAction = 0;
                
            }
        } else if (Screen.intersects(menu.pointerX, menu.pointerY, 1, 1, 
                x+w-16, y3, 16, Screen.rowHeight)) {
            if (menu.pointerAction == 1) {
                menu.index++;
            } else if (menu.pointerAction == 2) {
                menu.pointerAction = 0;
            }
        } 
        
    }


    /**
     绘制"装备面板"：上半区为装备格子与金钱条，下半区为物品网格。
     menuKey 为 8 到 11 或 3 时只显示一个格子，为 12 时使用另一物品列表。
     */
    private static void drawAppearancePanel(Graphics g, MenuState menu, int x, int y, int w, int h) {
        drawFramedPanel(g, menu, x, y, w, h, 0, true);
        // Removes the frame, title and bottom row from the height before the panel is split into
        // two halves.
        h -= 18 + 2*Screen.rowHeight - 2;

        //底部条
        g.setColor(themePalette[themeIndex][2]);
        g.fillRect(x+8, y + Screen.rowHeight + 9 - 1 + h - 7 - 13, w-16, 13);

        //区域划分
        int left = x + 4;
        int top = y + Screen.rowHeight + 9 - 1;
        // The two halves share the remaining height. The lower one is 10 px taller to leave room
        // for the money bar.
        int y0 = (h - 10)/2;
        drawStateBox(g, splashImages[(themeIndex << 1)], left, top, w-8, y0, 0, 1);
        drawStateBox(g, splashImages[(themeIndex << 1)], left, top + y0 - 1, w-8, y0+10, 0, 2);
   
        //金钱条
        int x3 = x + w/2 - 25;
        int y3 = y + Screen.rowHeight + 9 - 1 + h - 7 - 10;
        
        g.drawImage(barImage, x3-10, y3+2, 0);
        g.setColor(themePalette[themeIndex][6]);
        g.fillRect(x3, y3, 50, 10);
        g.setColor(themePalette[themeIndex][1]);
        g.drawLine(x3, y3 + 10, x3 + 50, y3 + 10);
        g.drawLine(x3 + 50, y3, x3 + 50, y3 + 10);//绘制边框
        Screen.drawNumber(g, Player.offsetY,
                x3+2,
                y3+4,
                0xffff00);
        
        //绘制装备格子
        int count = 0;
        // Splits the spare height around two stacked 17 px slots into three equal gaps. With y0 =
        // 100, space = 22.
        int space = (y0 - 34)/3;
        int[][] place = new int[5][2];
        place[0][0] = (w - 17)/2;//中间格子
        place[0][1] = y + 9 + Screen.rowHeight - 1 + (y0 - 17)/2;
        place[1][0] = w/4;//左上格子
        place[1][1] = y + 9 + Screen.rowHeight - 1 + (y0 - 34)/3;
        // Distance between the center slot and the left column. It is reused to place the right
        // column symmetrically. For w = 176: the center is at 79, the left column at 44, the gap
        // is 79 - 44 - 17 = 18, and the right column is at 79 + 17 + 18 = 114.
        int group = place[0][0] - place[1][0] - 17;//格子间距
        place[2][0] = place[1][0];//左下格子
        place[2][1] = place[1][1] + 17 + space;
        place[3][0] = place[0][0] + 17 + group;//右上格子
        place[3][1] = place[1][1];
        place[4][0] = place[3][0];//右下格子
        place[4][1] = place[2][1];
        
        count = place.length;
        // menuKey is unboxed as an Integer, so any other type or null fails here. Keys 8 to 11 and
        // key 3 show only the center slot.
        int id = (Integer) menu.menuKey;
        if (id >= 8 && id < 12 || id == 3)
            count = 1;
        // itemSlots must hold at least count entries, because the loop reads item[i] for each
        // drawn slot. A null entry leaves the slot empty.
        ItemData[] item = CharacterPanelRenderer.itemSlots;        
        
        // A background square is drawn behind the center slot, extended by half the column gap on
        // each side.
        drawStateBox(g,splashImages[(themeIndex << 1)], x + place[0][0] - group/2, y + place[0][1] - group/2, group + 17, group + 17, 0, 0);
        
        for (int i = 0; i < count; i++) {
            g.setColor(themePalette[themeIndex][6]);
            // Three nested rectangles (17, 15 and 13 px) in three palette colors form the slot's
            // bevel. The slot number is drawn inside it.
            g.drawRect(x + place[i][0], y + place[i][1], 17, 17);
            g.setColor(themePalette[themeIndex][1]);
            g.drawRect(x + place[i][0] + 1, y + place[i][1] + 1, 15, 15);
            g.setColor(themePalette[themeIndex][2]);
            g.drawRect(x + place[i][0] + 2, y + place[i][1] + 2, 13, 13);
            Screen.drawNumber(g, i + 1, x + place[i][0] + 7, y + place[i][1] + 6, 0xffffff);//格子序号
            if (item[i] != null) {
                EquipmentDisplay.drawItemIcon(g, place[i][0] + 1 + x, place[i][1] + 1 + y, item[i]);
            }
        }
        
        //选中格子高亮
        if (menu.stage >= 0 && menu.stage <= 4 && menu.stage < count) {
            Screen.drawHighlight(g, place[menu.stage][0] + x + 1, place[menu.stage][1] + y + 1, 16, 16, 0xffff00);
        }
        
        // Cells are 20 px, so the grid is centered horizontally. For example, w = 176 with 8
        // columns gives an offset of 8.
        x3 = x + (w-Screen.gridColumns*20)/2;
        y3 = y + Screen.rowHeight + 9 - 1 + y0 - 1 + 7 + (y0 - Screen.gridRows*20 - 14)/2;

        // Key 12 switches both the item source and the grid style.
        if (id == 12) {
            drawItemGrid(g, ItemData.tertiaryList, menu, x3, y3, Screen.gridColumns, Screen.gridRows, Screen.tertiaryGridStyle, 0);
        } else {
            drawItemGrid(g, ItemData.mainList, menu, x3, y3, Screen.gridColumns, Screen.gridRows, Screen.gridStyle, 0);
        }
    }

    /**
     绘制物品列表面板：顶部两种货币图标与数值，下方为物品网格。
     */
    private static void drawRoleList(Graphics g, Vector items, MenuState menu, int x, int y, int w, int h) {
        drawFramedPanel(g, menu, x, y, w, h, 0, true);
        // Same layout base as the equipment panel: the height is reduced by the frame, title and
        // bottom rows before anything is placed.
        h -= 18 + 2*Screen.rowHeight - 2;

        //底部条
        g.setColor(themePalette[themeIndex][2]);
        g.fillRect(x+8, y + Screen.rowHeight + 9 - 1 + h - 7 - 13, w-16, 13);


        //区域划分
        int left = x + 4;
        int top = y + Screen.rowHeight + 9 - 1;
        // Two currency icons share the top row, one at the left and one at the horizontal middle.
        // Each value is drawn 15 to 17 px to the right of its icon.
        IconDraw.drawIcon(g, 52, left+15, top + 9 + (Screen.rowHeight-15)/2, null);
        Screen.drawNumber(g, Player.marginX, left+30+2, top + 9 + (Screen.rowHeight-15)/2 + 8, 0xffff00);
        IconDraw.drawIcon(g, 70, left+(w-8)/2, top + 9 + (Screen.rowHeight-15)/2, null);
        Screen.drawNumber(g, Player.marginY, left+(w-8)/2+15+2, top + 9 + (Screen.rowHeight-15)/2 + 8, 0xffff00);
        // The grid is centered in the space below the 37 px currency row. It uses the compact row
        // count so that it fits above the bottom bar.
        drawItemGrid(g, items, menu, 
                x+8 + (w-16 - Screen.gridColumns*20)/2, 
                y + Screen.rowHeight + 9 - 1 + 37 + 7 + (h - 37 + 1 - 14 - 10 - Screen.compactGridRows*20)/2 - 10, 
                Screen.gridColumns, Screen.compactGridRows, Screen.gridStyle, 0);
    }
    
}
