/**
 * Holds a position in fixed-point units and moves it toward a target along eight direction codes
 * (0 up, 2 right, 4 down, 6 left, odd for diagonals), with y growing downward. moveTowards sets
 * the velocity and moveSteps, update advances one frame, and stopMoving clears the motion state.
 * airTime works as a height: spinSpeed raises it each frame, gravity lowers spinSpeed, and bounce
 * and friction scale speeds by value/128 on the ground.
 */
public class Sprite {
    public int moveSteps;
    public boolean stopping = false;
    /**
     * Bounds on |dy * 128 / dx| that split slopes into four bands, 0 to 3.
     */
    private static final int[] angleThresholds = { 74,128,222};
    /**
     * Per-band multipliers, scaled by 128, for the step along the major axis.
     */
    private static final int[] xFactors = {64,90,110,128};
    private static final int[] yFactors = {110,90,64,0};
    public int x = 0;
    public int y = 0;
    public int airTime = 0;
    /**
     * Set to 1 by changeDirection and cleared by stopMoving. setDirection only re-sets it when it
     * is already positive.
     */
    private int directionChanged = 0;
    public int direction = 4;
    public int centerOffsetX;
    public int centerOffsetY;
    public int width;
    public int height;
    public int stepSize;
    public int centerX;
    public int centerY;
    public int targetX;
    public int targetY;
    public int velocityX;
    public int velocityY;
    private int spinSpeed = 0;
    private static int gravity = 3;
    /**
     * A value of 0x80 is 128/128, which leaves speeds unchanged.
     */
    private int friction = 0x80;
    private int bounce = 0x80;
    public boolean moving = false;

    public Sprite() {
        init();
    }

    private void init() {
        centerOffsetX = 0;
        centerOffsetY = 0-centerOffsetX;               
        setSize(0, 0);
        updateCenter();
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Center is half the width across, and height minus half the width down. For example, 2176
        // x 2816 gives 1088 and 1728.
        centerOffsetX = this.width/2;
        centerOffsetY = this.height-centerOffsetX;
    }

public final void setSpin(int spinLevel) {
   spinSpeed = spinLevel * 3;
}

public final int getSpinHalf() {
   return spinSpeed >> 1;
}

public final void setFriction(int frictionValue) {
   friction = frictionValue;
}

public final void setBounce(int bounceValue) {
   bounce = bounceValue;
}

    private void updateCenter() {
        centerX = x+centerOffsetX;
        centerY = y+centerOffsetY;
    }

public final int getCenterX() {
   return x + centerOffsetX;
}

public final int getCenterY() {
   return y + centerOffsetY;
}

public final void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
    airTime = 0;
    updateCenter();
}

    public void moveTowards(int targetX, int targetY) {
        int dx = targetX-(x+centerOffsetX);
        int dy = targetY-(y+centerOffsetY);
        // With stopping set, a target within one step is not treated as reached, and a velocity is
        // still computed.
        if (Math.abs(dx)< stepSize) { // already within one step of the target
            if (Math.abs(dy)< stepSize) {
if (!stopping) {
                    stopMoving();
                    return;
}
            }
        }

        moveSteps = 0;
        this.targetX = targetX;
        this.targetY = targetY;
        int newDirection = 0;
        if (dx == 0) {
            velocityX = 0;
            if (dy > 0) {
                velocityY = stepSize;
                newDirection = 4;
            } else {
                velocityY = -stepSize;
                newDirection = 0;
            }
            // Truncates. For example, dy 1000 with step 320 gives 3 steps, and update's snap
            // covers the rest.
            moveSteps = Math.abs(dy / velocityY);
        } else if (dy == 0) {
            velocityY = 0;
            if (dx > 0) {
                velocityX = stepSize;
                newDirection = 2;
            } else {
                velocityX = -stepSize;
                newDirection = 6;
            }
            moveSteps = Math.abs(dx / velocityX);
        } else {
            // The loop finds the highest threshold exceeded, and index++ turns it into a band:
            // absT ≤ 74 gives 0, ≤ 128 gives 1, ≤ 222 gives 2, above that 3. Band 0 is horizontal,
            // band 1 diagonal, bands 2 and 3 vertical.
            int t = (dy * 128) / dx;
            int absT = Math.abs(t);
            int index;
            for (index = angleThresholds.length-1; index >= 0; index--) {
                if (absT > angleThresholds[index]) break;
            }
            index++;
            if (index == 0) {// mostly horizontal
                if (dx > 0) {
                    newDirection = 2;                    
                } else {
                    newDirection = 6;
                }
            } else if (index == 1) {
                if (dx > 0) {
                    if (dy < 0) {
                        newDirection = 1;                        
                    } else {
                        newDirection = 3;
                    }
                } else {
                    if (dy < 0) {
                        newDirection = 7;                        
                    } else {
                        newDirection = 5;
                    }
                }
            } else {// mostly vertical
                if (dy > 0) {
                    newDirection = 4;
                } else {
                    newDirection = 0;
                }
            }
            // add velocity in the appropriate direction
            if (Math.abs(dx) > Math.abs(dy)) {
                if (dx > 0) {
velocityX = stepSize * yFactors[index] >> 7;   
                } else {
velocityX = -stepSize * yFactors[index] >> 7;
                }
                velocityY = (dy * velocityX) / dx;
            } else {
                if (dy > 0) {   
velocityY = stepSize * xFactors[index] >> 7;            
                } else {
velocityY = -stepSize * xFactors[index] >> 7;        
                }
                velocityX = (dx * velocityY) / dy;
            }
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                moveSteps = Math.abs(dx / velocityX);
            } else {
                moveSteps = Math.abs(dy / velocityY);
            }
        }
        setDirection(newDirection);
        moving = true;
    }

public final void turnAndMove(int dir) {
    setDirection(dir);
    moveAlongDirection();
}

/**
 * Aims 10000 units away in the current direction, so motion lasts until stopped or until the far
 * target is reached. Codes outside 0..7 do nothing.
 */
public void moveAlongDirection() {
    switch (direction) {
        case 0: moveTowards(x + centerOffsetX, y - 10000);break; // top
        case 1: moveTowards(x + centerOffsetX + 10000, y + centerOffsetY - 10000); break;// top right
        case 2: moveTowards(x + 10000, y + centerOffsetY);break;// right
        case 3: moveTowards(x + centerOffsetX + 10000, y + centerOffsetY +10000); break;// right bottom
        case 4: moveTowards(x + centerOffsetX, y+10000);break; 
        case 5: moveTowards(x + centerOffsetX -10000, y + centerOffsetY + 10000); break; // left bottom
        case 6: moveTowards(x - 10000, y + centerOffsetY);break;
        case 7: moveTowards(x + centerOffsetX - 10000, y + centerOffsetY - 10000);break; // left top
        default: break;
    }
}

    /**
     * Wraps only once, so 9 becomes 1 and -1 becomes 7, while 16 stays out of range.
     */
    public void setDirection(int direction) {
        if (direction > 7) {
            direction -= 8;
        } else if (direction < 0) {
            direction += 8;
        }
        if (this.direction != direction) {
            if (directionChanged > 0) {
                directionChanged = 1;
            }    
            this.direction = direction;            
        }
    }

/**
 * Stores the code as given, values above 7 included, and flags the change.
 */
public final void changeDirection(int direction) {
    if (this.direction != direction) {
        directionChanged = 1;// have just changed
        this.direction = direction;
    }
}
    
    public void stopMoving() {
        moveSteps = 0;
        directionChanged = 0;
        moving = false;
        stopping = false;
        velocityX = 0;
        velocityY = 0;
        spinSpeed = 0;
        airTime = 0;
    }
    
    public final boolean isRightOf(int limit) {
        if (x <= limit) {
            return false;
        }
        return true;
    }
    
    public final boolean isLeftOf(int limit) {
        if (x+width < limit) {
            return true;
        }
        return false;
    }
    
    /**
     * Normalises the stored field in place: 28 becomes 4, and any negative becomes 0.
     */
    public final int getDirection() {
        while (direction > 7) {
            direction -= 8;
        }
        if (direction < 0) {
            direction = 0;
        }
        return direction;
    }
    
public final void requestStop() {
           stopping = true;
}

/**
 * Runs while steps remain or stopping is set. On the ground it applies bounce when spinning and
 * friction otherwise. When stopping and both speeds are at most 15, it stops. Without steps or
 * stopping it snaps to the target.
 */
public void update() {
    if (moveSteps > 0 || stopping) {
        x += velocityX;
        y += velocityY;
                airTime += spinSpeed;
        if (airTime <= 0) {//on ground
if (spinSpeed != 0) {
    // Reverses and damps the vertical speed. For example, -12 with bounce 64 gives -(-768) >> 7 =
    // 6.
    spinSpeed = -(spinSpeed*bounce)>>7;
    velocityX = (velocityX * bounce) >> 7;
    velocityY = (velocityY * bounce) >> 7;
} else {    
velocityX = (velocityX * friction) >> 7;
velocityY = (velocityY * friction) >> 7;
}
                if (Math.abs(velocityX) <= 15) { // minimum step to move ball
                    if (Math.abs(velocityY) <= 15) { // minimum step to move ball
                        if (stopping) {
                            stopMoving();
                            }
                    }
                }
            } else {
                spinSpeed -= gravity;// apply gravity
        }
        moveSteps--;
        } else {
        // Sets the top-left corner so that the center lands exactly on the target.
        x = targetX-centerOffsetX;// all done
        y = targetY-centerOffsetY;
        stopMoving();
        }
        updateCenter();
    }
    
    /**
     * Compares this center with (x, y) using a 1536-unit margin. Far left returns 3 above, 1 below
     * or 2 level; far right returns 5, 7 or 6. In between it returns 4 when above, otherwise 0.
     */
    public final int getRegion(int x, int y) {
        int regionWidth = 2 * 768;
        if (this.x + centerOffsetX < x - regionWidth) {
            if (this.y + centerOffsetY < y - regionWidth) {
                return 3;
            } else {
                if (this.y + centerOffsetY > y + regionWidth) {
                    return 1;
                } else {
                    return 2;
                }
            }
        }
        if (this.x + centerOffsetX > x + regionWidth) {
            if (this.y + centerOffsetY < y - regionWidth) {
                return 5;
            } else {
                if (this.y + centerOffsetY > y + regionWidth) {
                    return 7;
                } else {
                    return 6;
                }
            }
        }
        if (this.y + centerOffsetY < y) {
            return 4;
        }
        return 0;
    }
    
    public final boolean isAirTimeBelow(int i) {
        if (airTime <= i)
            return true;
        return false;
    }
    
    /**
     * w and h are half-sizes around this center, with strict bounds.
     */
    public final boolean isWithinBounds(int x, int y, int w, int h) {
        if (Math.abs(this.x + centerOffsetX - x)<w)
            if (Math.abs(this.y + centerOffsetY - y)<h)
                return true;
        return false;        
    }    
}
