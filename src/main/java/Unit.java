/**
 * An item or map object. Most fields start at -1 or false, meaning unset, and each constructor
 * fills only its own subset.
 */
public final class Unit {
    public int x;
    public int y;
    public int width;
    public int height;
    public int originX;
    public int originY;
    public int itemId = -1;
    public boolean locked = false;
    public boolean hidden = false;
    public byte kind = -1;
    public int id = -1;
    public String label = "";
    public byte trigger = -1;
    public byte action = -1;
    public int target = -1;
    public int linkId = -1;
    public byte sound = -1;
    public byte mode = -1;
    public byte dir = -1;
    public byte state = -1;
    public int index = -1;
    public byte depth = -1;
    public boolean visible = false;
    public boolean solid = false;
    public byte speed = -1;
    public byte light = -1;
    public byte effect = -1;
    public byte group = -1;
    public byte extra = -1;

    /**
     * Used when loading a save. itemType must index GameData.itemNames, and all other fields keep
     * their defaults.
     */
    public Unit(int itemType) {
        this.itemId = itemType;
        this.label = GameData.itemNames[itemType];
    }

    /**
     * originX and originY keep the starting position next to the current x and y in every
     * positioned constructor.
     */
    public Unit(int posX, int posY, int itemType, byte layer, byte trigger) {
        this.x = posX;
        this.y = posY;
        this.originX = posX;
        this.originY = posY;
        this.itemId = itemType;
        this.state = layer;
        this.trigger = trigger;
    }

    public Unit(int posX, int posY, int width, int height) {
        this.x = posX;
        this.y = posY;
        this.originX = posX;
        this.originY = posY;
        this.width = width;
        this.height = height;
    }

    /**
     * Same as the six-argument form with locked set to false.
     */
    public Unit(int x, int y, int width, int height, int itemType) {
        this(x, y, width, height, itemType, false);
    }

    public Unit(int x, int y, int width, int height, int itemType, boolean locked) {
        this.x = x;
        this.y = y;
        this.originX = x;
        this.originY = y;
        this.width = width;
        this.height = height;
        this.itemId = itemType;
        this.locked = locked;
    }

    /**
     * Here the state argument goes to action and state1 to trigger; x1 and y1 become target and
     * linkId.
     */
    public Unit(int id, byte type, int x, int y, int width, int height, boolean solid, boolean visible, byte state, String name, byte state1, int x1, int y1, int param, byte extra, byte param1, byte param2, byte param3, byte param4, byte param5) {
        this.id = id;
        this.kind = type;
        this.x = x;
        this.y = y;
        this.originX = x;
        this.originY = y;
        this.width = width;
        this.height = height;
        this.solid = solid;
        this.visible = visible;
        this.action = state;
        this.label = name;
        this.trigger = state1;
        this.target = x1;
        this.linkId = y1;
        this.index = param;
        this.depth = extra;
        this.speed = param1;
        this.light = param2;
        this.effect = param3;
        this.group = param4;
        this.extra = param5;
    }

    /**
     * In this form, param goes to trigger and state to action.
     */
    public Unit(int uid, byte type, int x, int y, int width, int height, byte param, byte state, byte param1, byte param2, byte dir, byte param3, byte param4, byte param5, byte param6) {
        this.id = uid;
        this.kind = type;
        this.x = x;
        this.y = y;
        this.originX = x;
        this.originY = y;
        this.width = width;
        this.height = height;
        this.trigger = param;
        this.action = state;
        this.sound = param1;
        this.mode = param2;
        this.dir = dir;
        this.speed = param3;
        this.light = param4;
        this.effect = param5;
        this.group = param6;
    }
}
