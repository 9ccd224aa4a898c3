/**
 * Holds an actor's type and vertical position as public fields, set once by the constructor.
 */
public final class Actor {
    public int type;
    public int y;

    // slot is the actor's index in the scene's array, which nothing reads back.
    public Actor(int slot, int type, int y) {
        this.type = type;
        this.y = y;
    }
}
