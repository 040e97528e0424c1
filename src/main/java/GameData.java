import java.util.Random;
import java.util.Vector;

public final class GameData {
  public String password = "";
  public String passMask = "";
  public static Unit[] itemBounds = null;
  public static String[] itemNames = null;
  public static String[] itemDescriptions = null;
  public static Unit[] tiles = null;
  private static Random random = null;
  public int inputDelay = 0;
  public boolean[][] flags = null;
  public boolean[] floorMaps = null;
  protected Vector items = null;
  protected byte phase = 0x0;
  protected byte prevState = 0x0;
  protected Object secondSelected = null;
  protected Object firstSelected = null;
  protected boolean armed = false;
  protected int viewX = 0;
  protected int viewY = 0;
  protected MapScreen mapScene = null;
  protected Actor[] actors = null;
  protected int actorCount = 0;
  protected boolean loadSave = false;

  protected GameData() {
    init();
  }

  protected final void init() {
    actorCount = 1;
    secondSelected = null;
    firstSelected = null;
    flags = new boolean[40][22];
    floorMaps = new boolean[3];
    actors = new Actor[99];
    armed = false;
    items = new Vector();
    loadItems();
    loadTexts();
    loadWalls();
  }

  private void loadTexts() {
    itemNames = new String[36];
    itemNames[6] = "药箱";
    itemNames[16] = "信件";
    itemNames[15] = "铁丝";
    itemNames[18] = "照片";
    itemNames[24] = itemNames[25] = itemNames[13] = "油画";
    itemNames[2] = "红书";
    itemNames[3] = "绿书";
    itemNames[4] = "蓝书";
    itemNames[17] = "纸条";
    itemNames[20] = "血之封印（１）";
    itemNames[21] = "血之封印（２）";
    itemNames[22] = "血之封印（３）";
    itemNames[19] = "血之封印（４）";
    itemNames[35] = "收音机";
    itemNames[0] = "已注圣水的瓶子";
    itemNames[14] = "空瓶子";
    itemNames[1] = "已注血的瓶子";
    itemNames[5] = "追魂匕首";
    itemNames[33] = "闪灵刀";
    itemNames[34] = "血魂宝刀";
    itemNames[23] = "日记";
    itemNames[8] = "钥匙102";
    itemNames[7] = "钥匙103";
    itemNames[9] = "钥匙109";
    itemNames[30] = "钥匙111";
    itemNames[27] = "钥匙105";
    itemNames[28] = "钥匙115";
    itemNames[29] = "钥匙209";
    itemNames[32] = "钥匙B01";
    itemNames[10] = "一楼地图";
    itemNames[11] = "二楼地图";
    itemNames[12] = "地牢地图";
    itemNames[31] = itemNames[18];

    itemDescriptions = new String[36];
    itemDescriptions[6] = "所有能量复原";
    itemDescriptions[16] = "万能的魂教尊主啊！承蒙降临，洛氏家族更见兴旺，把闯入者火祭，真的让我们更能接近尊主，更接近永生！";
    itemDescriptions[15] = "解除门锁好帮手";
    itemDescriptions[18] = itemDescriptions[31] = "女子的照片";
    itemDescriptions[24] = itemDescriptions[25] = itemDescriptions[13] = "中世纪的油画";
    itemDescriptions[2] = itemDescriptions[3] = itemDescriptions[4] = "神秘的书本";
    itemDescriptions[17] = "「６６６６」";
    itemDescriptions[20] = itemDescriptions[21] = itemDescriptions[22] = itemDescriptions[19] = "封印怨灵力量的关键";
    itemDescriptions[35] = "发放导引讯号及数据码的仪器";
    itemDescriptions[0] = "已注圣水的瓶子";
    itemDescriptions[14] = "空瓶子";
    itemDescriptions[1] = "已注血的瓶子";
    itemDescriptions[5] = "初级武器";
    itemDescriptions[33] = "二级武器";
    itemDescriptions[34] = "最终武器";
    itemDescriptions[23] = "「把血块置在Ｂ０５，２０７，２０３，１１５，１０９，的人骨上，才能打开Ｂ０７的门」";
    itemDescriptions[8] = itemDescriptions[7] = itemDescriptions[9] = itemDescriptions[30] = itemDescriptions[27] = itemDescriptions[28] = itemDescriptions[29] = itemDescriptions[32] = "一条钥匙";
    itemDescriptions[10] = "一楼地图";
    itemDescriptions[11] = "二楼地图";
    itemDescriptions[12] = "地牢地图";
    itemDescriptions[31] = itemDescriptions[18];
  }

  private void loadItems() {
    itemBounds = new Unit[36];
    itemBounds[0] = new Unit(-38, -26, 8, 14);
    itemBounds[1] = new Unit(-47, -26, 8, 14);
    itemBounds[2] = new Unit(-57, -28, 16, 11);
    itemBounds[3] = new Unit(-74, -28, 16, 11);
    itemBounds[4] = new Unit(-91, -28, 16, 11);
    itemBounds[5] = new Unit(-108, -41, 17, 15);
    itemBounds[6] = new Unit(-126, -43, 13, 11);
    itemBounds[7] = new Unit(-80, -44, 14, 12);
    itemBounds[8] = new Unit(-50, -44, 14, 12);
    itemBounds[9] = new Unit(-65, -44, 14, 12);
    itemBounds[27] = itemBounds[8];
    itemBounds[26] = itemBounds[7];
    itemBounds[30] = itemBounds[9];
    itemBounds[32] = itemBounds[9];
    itemBounds[29] = itemBounds[8];
    itemBounds[28] = itemBounds[7];
    itemBounds[13] = new Unit(-109, -25, 18, 15);
    itemBounds[14] = new Unit(-30, -25, 8, 14);
    itemBounds[15] = new Unit(-35, -41, 11, 15);
    itemBounds[16] = new Unit(-140, -26, 15, 14);
    itemBounds[17] = itemBounds[16];
    itemBounds[18] = itemBounds[13];
    itemBounds[19] = new Unit(-142, -41, 15, 15);
    itemBounds[20] = itemBounds[19];
    itemBounds[21] = itemBounds[19];
    itemBounds[22] = itemBounds[19];
    itemBounds[23] = new Unit(-95, -43, 12, 11);
    itemBounds[24] = itemBounds[13];
    itemBounds[25] = itemBounds[13];
    itemBounds[31] = itemBounds[0];
    itemBounds[33] = itemBounds[5];
    itemBounds[34] = itemBounds[5];
    itemBounds[35] = new Unit(-141, -11, 16, 13);
    tiles = new Unit[31];
    tiles[0] = new Unit(-57, -1, 71, 44, 6);
    tiles[1] = new Unit(-49, 0, 49, 57, 5);
    tiles[2] = new Unit(0, 0, 48, 57, 5);
    tiles[3] = new Unit(-45, 0, 11, 108, 7);
    tiles[4] = new Unit(-32, 0, 12, 108, 7);
    tiles[5] = new Unit(-45, 0, 11, 108, 7, true);
    tiles[6] = new Unit(-32, 0, 12, 108, 7, true);
    tiles[18] = new Unit(-1, -5, 30, 75, 7);
    tiles[8] = new Unit(0, 0, 69, 28, 20);
    tiles[9] = new Unit(0, 0, 31, 25, 9);
    tiles[10] = new Unit(-32, 0, 31, 25, 9);
    tiles[11] = new Unit(-64, 0, 31, 25, 9);
    tiles[12] = new Unit(0, -9, 55, 36, 6);
    tiles[13] = new Unit(0, 0, 25, 46, 8);
    tiles[14] = new Unit(-26, 0, 25, 46, 8);
    tiles[15] = new Unit(-52, 0, 25, 46, 8);
    tiles[16] = new Unit(0, -75, 50, 5, 17);
    tiles[17] = new Unit(0, -80, 50, 5, 17);
    tiles[19] = new Unit(0, 0, 30, 75, 17);
    tiles[20] = new Unit(0, 0, 19, 23, 19);
    tiles[20].mirrored = true;
    tiles[21] = new Unit(-19, 0, 19, 23, 19);
    tiles[22] = new Unit(-50, -53, 22, 40, 3);
    tiles[23] = new Unit(-50, -53, 22, 40, 3);
    tiles[24] = new Unit(0, 0, 29, 18, 22);
    tiles[25] = new Unit(0, -18, 32, 24, 22);
    tiles[26] = new Unit(0, -42, 36, 25, 22);
    tiles[27] = new Unit(-126, -43, 13, 11, 14);
    tiles[28] = new Unit(-142, -41, 15, 15, 14);
    tiles[29] = new Unit(-141, -11, 16, 13, 14);
    tiles[30] = new Unit(-80, -44, 14, 12, 14);
  }

  protected final void setPhase(byte state) {
    switch (state) {
      case 6:
        resetMenuCursor();
        break;
      case 12:
        state = this.prevState;
        break;
      case 10:
        password = "";
        passMask = "";
        break;
    }
    if (this.phase != state) {
      if (state != 3) this.prevState = this.phase;
      this.phase = state;
      inputDelay = 5;
    }
  }

  protected final void resetMenuCursor() {
    if (actors != null && actors[0] != null) ((GameStateScreen) actors[0]).adventure.resetCursor();
  }

  protected static boolean[][] walls = null;

  protected final void loadWalls() {
    walls = new boolean[23][36];
    String str = "111111111111111111111111111111111111111111111011111111111111111111110111111111111111111111001111111111111111111110011111111111111111111000111111111111111111100001111111111111111111000011111111111111111100000111111111111111110000001111111111111111100000011111111111111110000000111111111111111100000001111111111111110000000011111111111111100000000111111111111110000000001111111111111000000000011111111111110000000000111111111111000000000001111111111100000000000011111111111000000000000111111111100000000000001111111110000000000000011111111100000000000000111111110000000000000001111111000000000000000011111110000000000000000111111000000000000000001111100000000000000000011111000000000000000000111100000000000000000001111000000000000000000011100000000000000000000110000000000000000000001100000000000000000000010000000000000000000000";
    for (int i = 0; i < str.length(); i++) {
      walls[i % 23][i / 23] = (str.charAt(i) == '1');
    }
  }

  // Lookup tables that are built at class load and not kept.
  static {
    byte[] passLevel = {
        5, 5, 5, 5, 5, 5, 5, 5, 4, 5, 5, 5, 6, 5, 5, 5, 5, 5, 5, 4, 5, 5, 6, 5, 5, 5, 2, 3, 2, 2, 5, 6, 6,
        3, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2, 4, 5, 3, 5, 5, 3, 0
    };
    passLevel[50] = 5;
    char[] charsets = {
        'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
        'u', 'v', 'w', 'x', 'y', 'z', '.', ',', ':', '!', '?', '#', '*', '1', '2', '3', '4', '5', '6', '7', '8',
        '9', '0', '\'', '\"', '-', '<', '^', '%', '>', '\u0000'
    };
    charsets[50] = ' ';
  }

  public static final int random(final int i) {
    if (i < 0) return 0;
    if (random == null) random = new Random(System.currentTimeMillis());
    final int r = random.nextInt() % (i + 1);
    return (r < 0) ? -r : r;
  }
}
