/*
 * One light cycle: its name and colour, position and heading in radians, its trail of wall points,
 * and the ticks counted since the last point was laid.
 */
package galmemex.tronio.model;

import java.util.List;

public class Player {

    private String name;
    private String color;
    private double x;
    private double y;
    private double angle;
    private double targetAngle;
    /**
     * Trail points in the order they were laid, with new points appended at the end. The step
     * tests pass a mutable ArrayList because step adds to it. Stays null until setWalls is called.
     */
    private List<Wall> walls;
    private int lastWall;


    /**
     * Leaves every field at its default: null name, colour and walls, and zero position, angles
     * and tick count.
     */
    public Player() {
    }

    public String getName() {
        return this.name;
    }

    public String getColor() {
        return this.color;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getAngle() {
        return this.angle;
    }

    public double getTargetAngle() {
        return this.targetAngle;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds points changes this
     * player's trail directly.
     */
    public List<Wall> getWalls() {
        return this.walls;
    }

    public int getLastWall() {
        return this.lastWall;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setColor(final String color) {
        this.color = color;
    }

    public void setX(final double x) {
        this.x = x;
    }

    public void setY(final double y) {
        this.y = y;
    }

    public void setAngle(final double angle) {
        this.angle = angle;
    }

    public void setTargetAngle(final double targetAngle) {
        this.targetAngle = targetAngle;
    }

    /**
     * Keeps the given list by reference, so later changes to that list show up in this player's
     * trail.
     */
    public void setWalls(final List<Wall> walls) {
        this.walls = walls;
    }

    public void setLastWall(final int lastWall) {
        this.lastWall = lastWall;
    }
}
