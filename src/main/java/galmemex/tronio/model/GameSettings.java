/*
 * Tuning values with fixed defaults; all are sent to each client at login, and the step reads
 * arena size, player size, speed and wall interval.
 */
package galmemex.tronio.model;

public class GameSettings {

    /**
     * Collision radius around a player's centre, used for both the border margin and the wall
     * distance.
     */
    private double playerSize;
    /**
     * Distance moved per simulated tick, in the same units as positions and arenaSize.
     */
    private double playerSpeed;
    private double playerTurnSpeed;
    private double wallSize;
    /**
     * Ticks between trail points; the strict greater-than test means 5 gives a point every sixth
     * tick.
     */
    private double wallUpdate;
    /**
     * Side of the square arena, whose coordinates run from 0 to this value.
     */
    private double arenaSize;


    public GameSettings() {
        this.arenaSize = 1000;
        this.playerSize = 10;
        this.playerSpeed = 2;
        this.playerTurnSpeed = 10;
        this.wallSize = 8;
        this.wallUpdate = 5;
    }

    public double getPlayerSize() {
        return this.playerSize;
    }

    public double getPlayerSpeed() {
        return this.playerSpeed;
    }

    public double getPlayerTurnSpeed() {
        return this.playerTurnSpeed;
    }

    public double getWallSize() {
        return this.wallSize;
    }

    public double getWallUpdate() {
        return this.wallUpdate;
    }

    public double getArenaSize() {
        return this.arenaSize;
    }

    public void setPlayerSize(final double playerSize) {
        this.playerSize = playerSize;
    }

    public void setPlayerSpeed(final double playerSpeed) {
        this.playerSpeed = playerSpeed;
    }

    public void setPlayerTurnSpeed(final double playerTurnSpeed) {
        this.playerTurnSpeed = playerTurnSpeed;
    }

    public void setWallSize(final double wallSize) {
        this.wallSize = wallSize;
    }

    public void setWallUpdate(final double wallUpdate) {
        this.wallUpdate = wallUpdate;
    }

    public void setArenaSize(final double arenaSize) {
        this.arenaSize = arenaSize;
    }
}
