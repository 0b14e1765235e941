/*
 * Drives the player's animation, movement and battery level from the shared key code and game
 * clock, one step per update call. update first forces idle when no key is held, then acts on the
 * state. The start state fades blackoutAlpha while the tick count is negative. Walking and
 * sprinting pick the sequence for the facing, move by a distance scaled by battery and drain it,
 * while idling shows a one-frame pose and recharges. Battery, blackoutAlpha and two fluctuation
 * values carry over between calls.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Player sprite. state 0 waits out the start-up darkness, 1 walks, 2 idles and 3 sprints. facing 1
 * is down, 2 up, 3 left and 4 right.
 */
public final class PlayerSprite extends SpriteBase {

    /**
     * The walking sequences have four frames each; the idle ones below hold a single frame.
     */
    private FrameSequence moveUp;
    private FrameSequence moveDown;
    private FrameSequence moveRight;
    private FrameSequence moveLeft;
    private FrameSequence idleUp;
    private FrameSequence idleDown;
    private FrameSequence idleLeft;
    private FrameSequence idleRight;

    public int state;
    public int facing;

    public int previousFacing;
    /**
     * Tick count of the last start-up fade step, so steps happen only when more than 60 ticks
     * apart.
     */
    private long lastBlackoutUpdate;

    public float maxBattery = 100;
    /**
     * Scales speed and frame rate, starting full at 1; walking and sprinting drain it and idling
     * refills it.
     */
    public float battery = 1;
    /**
     * Lowered in steps of 0.001 during the start state, then raised by 1e-05 per update until it
     * reaches 1.
     */
    private float blackoutAlpha = 0;
    private float moveSpeed = 1.5f;
    private float sprintModifier = 2.5f;
    /**
     * Distance of the latest walking or sprinting step, as passed to moveBy.
     */
    public float deltaMovement;
    private float walkFluctuation = 0;
    private float breathFluctuation = 0;
    public boolean pendingReset;

    /**
     * Builds the eight frame sequences and a 20 by 5 hit box centred on the bottom edge of the
     * frame; with a frame width of 32, hitX is 6.
     */
    public PlayerSprite(Sprite s) {
        super(s);

        moveUp = new FrameSequence();
        moveUp.setFrames(new int[]{4, 5, 6, 7});

        moveDown = new FrameSequence();
        moveDown.setFrames(new int[]{0, 1, 2, 3});

        moveRight = new FrameSequence();
        moveRight.setFrames(new int[]{8, 9, 10, 11});

        moveLeft = new FrameSequence();
        moveLeft.setFrames(new int[]{12, 13, 14, 15});

        idleUp = new FrameSequence();
        idleUp.setFrames(new int[]{22});

        idleDown = new FrameSequence();
        idleDown.setFrames(new int[]{20});

        idleLeft = new FrameSequence();
        idleLeft.setFrames(new int[]{17});

        idleRight = new FrameSequence();
        idleRight.setFrames(new int[]{18});

        animation = new FrameSequence();

        hitX = frameWidth / 2 - 10;
        hitY = frameHeight - 5;

        hitWidth = 20;
        hitHeight = 5;
    }

    /**
     * Nothing in this class sets state to 1 or 3, so walking and sprinting start only when the
     * public state field is written from outside.
     */
    public final void update() {
        // -999 means no key, so any moving state drops to idle before the switch runs; the start
        // state is left alone.
        if (GameConfig.currentInput == -999 && state != 0) {
            state = 2;
        }

        switch (state) {
            case 0:
                // The fade runs only while the tick count is below zero; once it reaches zero or
                // more, the player goes straight to idle.
                if (GameClock.elapsedTicks < 0) {
                    if (GameClock.elapsedTicks - lastBlackoutUpdate > 60) {
                        // Stops lowering the alpha once it is below one step, so the fade ends
                        // near zero.
                        if (blackoutAlpha < 0.001) {
                            break;
                        }
                        blackoutAlpha -= 0.001f;
                        lastBlackoutUpdate = GameClock.elapsedTicks;
                    }

                    break;
                }
                state = 2;

                break;
            case 1:
                // Walking speed scales with battery: 1.5 at full battery and 0.75 at half.
                deltaMovement = this.moveSpeed * this.battery;

                switch (this.facing) {
                    case 1:
                        // Switches to this facing's walking sequence only when a different one is
                        // active.
                        if (!this.animation.equals(this.moveDown))
                            this.animation = this.moveDown;

                        // Math.max returns a float that the cast truncates: battery 0.5 gives 2.5,
                        // so the rate is 2; below 0.2 the rate stays at 1.
                        this.animation.setFrameRate((int) Math.max(1, 5 * this.battery));
                        this.setFrame(this.animation.currentFrame());
                        this.moveBy(0, this.deltaMovement);
                        break;
                    case 2:
                        if (!this.animation.equals(this.moveUp))
                            this.animation = this.moveUp;

                        this.animation.setFrameRate((int) Math.max(1, 5 * this.battery));
                        this.setFrame(this.animation.currentFrame());
                        this.moveBy(0, -this.deltaMovement);
                        break;
                    case 3:
                        if (!this.animation.equals(this.moveLeft))
                            this.animation = this.moveLeft;

                        this.animation.setFrameRate((int) Math.max(1, 5 * this.battery));
                        this.setFrame(this.animation.currentFrame());
                        this.moveBy(-this.deltaMovement, 0);
                        break;
                    case 4:
                        if (!this.animation.equals(this.moveRight))
                            this.animation = this.moveRight;

                        this.animation.setFrameRate((int) Math.max(1, 5 * this.battery));
                        this.setFrame(this.animation.currentFrame());
                        this.moveBy(this.deltaMovement, 0);
                }

                // Drains 0.001 per update even when the facing matches no case; from full, about
                // 1000 walking updates empty it and force idle.
                if (this.battery >= 0.001f) {
                    this.battery -= 0.001f;
                } else {
                    state = 2;
                }

                break;
            case 2:
                // Shows the idle frame for the facing, using the down pose when facing is not 1 to
                // 4.
                switch (facing) {
                    case 1:
                        if (!this.animation.equals(this.idleDown))
                            this.animation = this.idleDown;

                        this.animation.setFrameRate(5);
                        this.setFrame(this.animation.currentFrame());
                        break;
                    case 2:
                        if (!this.animation.equals(this.idleUp))
                            this.animation = this.idleUp;

                        this.animation.setFrameRate(5);
                        this.setFrame(this.animation.currentFrame());
                        break;
                    case 3:
                        if (!this.animation.equals(this.idleLeft))
                            this.animation = this.idleLeft;

                        this.animation.setFrameRate(5);
                        this.setFrame(this.animation.currentFrame());
                        break;
                    case 4:
                        if (!this.animation.equals(this.idleRight))
                            this.animation = this.idleRight;

                        this.animation.setFrameRate(5);
                        this.setFrame(this.animation.currentFrame());
                        break;
                    default:
                        if (!this.animation.equals(this.idleDown))
                            this.animation = this.idleDown;

                        this.animation.setFrameRate(5);
                        this.setFrame(this.animation.currentFrame());
                }

                // recharge only while no movement key is held
                if (GameConfig.currentInput != -2 && GameConfig.currentInput != -1) {
                    if (GameConfig.currentInput != -3 && GameConfig.currentInput != -4) {
                        if (GameConfig.currentInput != Canvas.KEY_NUM2 && GameConfig.currentInput != Canvas.KEY_NUM8) {
                            if (GameConfig.currentInput != Canvas.KEY_NUM4 && GameConfig.currentInput != Canvas.KEY_NUM6) {
                                // Refills 0.001 per update, so about 1000 idle updates take it
                                // from empty to full; the no-key value -999 also passes the checks
                                // above.
                                if (this.battery < 1) {
                                    this.battery += 0.001f;
                                }
                            }
                        }
                    }
                }

                break;
            case 3:
                // Sprinting is 2.5 times walking speed, 3.75 per update at full battery, with the
                // frame rate doubled to 10 times battery.
                this.deltaMovement = this.moveSpeed * this.battery * this.sprintModifier;

                switch (this.facing) {
                    case 1:
                        if (!this.animation.equals(this.moveDown))
                            this.animation = this.moveDown;

                        this.animation.setFrameRate((int) Math.max(1, 10 * this.battery));
                        this.setFrame(this.animation.currentFrame());
                        this.moveBy(0, this.deltaMovement);
                        break;
                    case 2:
                        if (!this.animation.equals(this.moveUp))
                            this.animation = this.moveUp;

                        this.animation.setFrameRate((int) Math.max(1, 10 * this.battery));
                        this.setFrame(this.animation.currentFrame());
                        this.moveBy(0, -this.deltaMovement);
                        break;
                    case 3:
                        if (!this.animation.equals(this.moveLeft))
                            this.animation = this.moveLeft;

                        this.animation.setFrameRate((int) Math.max(1, 10 * this.battery));
                        this.setFrame(this.animation.currentFrame());
                        this.moveBy(-this.deltaMovement, 0);
                        break;
                    case 4:
                        if (!this.animation.equals(this.moveRight))
                            this.animation = this.moveRight;

                        this.animation.setFrameRate((int) Math.max(1, 10 * this.battery));
                        this.setFrame(this.animation.currentFrame());
                        this.moveBy(this.deltaMovement, 0);
                }

                // Drains twice as fast as walking, so a full battery lasts about 500 sprinting
                // updates before idle is forced.
                if (this.battery >= 0.002f) {
                    this.battery -= 0.002f;
                } else {
                    this.state = 2;
                }
        }

        // Outside the start state the alpha creeps up by 1e-05 per update, so going from 0 to 1
        // takes about 100000 updates.
        if (this.state != 0 && this.blackoutAlpha < 1) {
            this.blackoutAlpha = (float) (this.blackoutAlpha + 1e-05);
        }

        // Both values grow in every state and stop once they reach 10: after about 25000 updates
        // for walk and 50000 for breath.
        if (this.walkFluctuation < 10) {
            this.walkFluctuation += 0.0004f;
        }

        if (this.breathFluctuation < 10) {
            this.breathFluctuation += 0.0002f;
        }
    }

}
