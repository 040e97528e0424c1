/**
 * A plain data record used for items, map nodes and doors. Other code reads and writes its public
 * fields directly. Values of -1, false or the empty string mark fields that a constructor did not
 * set. Each constructor fills only the fields its use needs and records the starting position in
 * originX and originY as well as x and y. The item-only constructor sets neither the position nor
 * the origin, so both stay 0.
 */
public final class Unit {
    public int x;
    public int y;
    public int width;
    public int height;
    public int originX;
    public int originY;
    /**
     * -1 marks a unit that carries no item id.
     */
    public int itemId = -1;
    public boolean animated = false;
    public boolean mirrored = false;
    public byte kind = -1;
    public int itemGiven = -1;
    public String label = "";
    public byte trigger = -1;
    public byte expectedState = -1;
    public int target = -1;
    public int requiredItem = -1;
    public byte toRoom = -1;
    public byte toDoor = -1;
    public byte dir = -1;
    public byte state = -1;
    public int index = -1;
    public byte newState = -1;
    public boolean follows = false;
    public boolean consumes = false;
    public byte doneFlag = -1;
    public byte requiredRow = -1;
    public byte requiredCol = -1;
    public byte group = -1;
    public byte newPhase = -1;

    /**
     * Builds an item by id alone, as loadState does. The id must be a valid index into
     * GameData.itemNames, because the label is taken from there.
     */
    public Unit(int itemType) {
        this.itemId = itemType;
        this.label = GameData.itemNames[itemType];
    }

    /**
     * The fourth argument is stored in state, not in a field of its own.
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
     * Same as the six-argument form with animated set to false.
     */
    public Unit(int x, int y, int width, int height, int itemType) {
        // Width and height are kept, unlike the four-argument form, which sets no item id.
        this(x, y, width, height, itemType, false);
    }

    public Unit(int x, int y, int width, int height, int itemType, boolean animated) {
        this.x = x;
        this.y = y;
        this.originX = x;
        this.originY = y;
        this.width = width;
        this.height = height;
        this.itemId = itemType;
        this.animated = animated;
    }

    /**
     * A map node of type 0 to 3.
     */
    public Unit(int itemGiven, byte type, int x, int y, int width, int height, boolean consumes, boolean follows, byte expectedState, String label, byte trigger, int target, int requiredItem, int index, byte newState, byte doneFlag, byte requiredRow, byte requiredCol, byte group, byte newPhase) {
        this.itemGiven = itemGiven;
        this.kind = type;
        this.x = x;
        this.y = y;
        this.originX = x;
        this.originY = y;
        this.width = width;
        this.height = height;
        this.consumes = consumes;
        this.follows = follows;
        this.expectedState = expectedState;
        this.label = label;
        this.trigger = trigger;
        this.target = target;
        this.requiredItem = requiredItem;
        this.index = index;
        this.newState = newState;
        this.doneFlag = doneFlag;
        this.requiredRow = requiredRow;
        this.requiredCol = requiredCol;
        this.group = group;
        this.newPhase = newPhase;
    }

    /**
     * A door, node type 4.
     */
    public Unit(int itemGiven, byte type, int x, int y, int width, int height, byte trigger, byte expectedState, byte toRoom, byte toDoor, byte dir, byte doneFlag, byte requiredRow, byte requiredCol, byte group) {
        // Fields this form does not take, namely consumes, follows, label, target, requiredItem,
        // index, newState and newPhase, keep their defaults.
        this.itemGiven = itemGiven;
        this.kind = type;
        this.x = x;
        this.y = y;
        this.originX = x;
        this.originY = y;
        this.width = width;
        this.height = height;
        this.trigger = trigger;
        this.expectedState = expectedState;
        this.toRoom = toRoom;
        this.toDoor = toDoor;
        this.dir = dir;
        this.doneFlag = doneFlag;
        this.requiredRow = requiredRow;
        this.requiredCol = requiredCol;
        this.group = group;
    }
}
