/*
 * One point of a player's trail; consecutive points form the segments that kill on contact.
 */
package galmemex.tronio.model;

public class Wall {

    private double x;
    private double y;


    public Wall() {
    }

    public Wall(final double x, final double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public void setX(final double x) {
        this.x = x;
    }

    public void setY(final double y) {
        this.y = y;
    }
}
