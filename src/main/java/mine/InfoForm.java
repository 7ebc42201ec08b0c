package mine;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class InfoForm extends Form implements CommandListener
{
	public MineCanvas game;
	public Renl2MIDlet midlet;
	public Command okCommand = new Command("确定", Command.BACK, 2);

	private String helpText="游戏者在游戏主选单中选择开始游戏命令后进入游戏。进入游戏后，游戏者要控制亨特在地图上行走，亨特最终的目的是走到地雷的面前将它拆掉。但有一个要求是，需要不重复、不遗漏的检查地图上的所有位置，而且亨特遇到的难题越来越大，因为在地面上会放有障碍物，这使得亨特不得不停下来，看清楚应该行走的次序，越到后面的任务，地形就变得越复杂。扫除地雷的时间是有限的，如果不能在规定时间内排除地雷的话，地雷会爆炸，游戏者也损失一次游戏机会，开始时游戏有3次游戏机会。每走过一块草地，草地会变成另一种颜色，亨特也会因此得到100分的奖励。每过完一关以后剩余下的时间，将作为奖励添加到用户所得的分数上，每得到5000分就增加一次游戏机会。游戏共设计了10关\n导航键的上下左右控制亨特的四个方向的移动，按ok键后退一步，数字键2,8,4,6的功能等同于导航键的上下左右。";
	private String aboutText="\n关于:\nwww.gamestudio.example\n";

	/**
	 * help selects the help text, otherwise the about text. The title goes straight to Form.
	 */
	public InfoForm(MineCanvas game, Renl2MIDlet midlet, String title, boolean help)
	{
		super(title);
		this.game = game;
		this.midlet = midlet;
		setCommandListener(this);
		addCommand(okCommand);
		if(help)
			this.append(helpText);
		else 
			this.append(aboutText);
	}

	public void commandAction(Command c, Displayable d)
	{
		// During play (screenState 2), countdown.state goes back to 0, undoing the -1 set when help
		// was opened from the game. The game canvas becomes current in either case.
		if (c == okCommand)
		{
			if(MineCanvas.screenState==MineCanvas.SCREEN_PLAYING) {
				MineCanvas.countdown.state=0;
			}
			Display.getDisplay(midlet).setCurrent(game);
		}
	}
}
