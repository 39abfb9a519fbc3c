/*
 * Drives a libGDX particle effect from a few integer levels, rebuilding emitter settings only when
 * a level or the screen width has changed since the last refresh(). The constructor reads the
 * screen size and calls refresh(). refresh() loads the effect file and derives base count, scale
 * and velocity values from the first emitter, scaled by the shorter screen side. It then copies
 * level-adjusted values into every emitter and stretches the spawn areas to the full screen. The
 * last* fields record what was applied, and loadEffect() resets them so that the same refresh()
 * pass reapplies everything to the freshly loaded emitters.
 */
package com.garleria.engine.gdx.dandelion;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.utils.Array;

/**
 * Actor holding a particle effect whose particle count, scale, velocity and
 * spawn area are adapted to the screen size.
 */
public class ScalableParticleActor extends Actor {

    /**
     * Base-value factors that loadEffect() picks by the shorter screen side; a side from 1080 to
     * 1439 uses a literal 1 instead.
     */
    float scaleSmall = 0.5f;
    float scaleMedium = 0.6f;
    float scaleLarge = 0.7f;
    float scaleXLarge = 1.2f;

    /**
     * Multipliers for levels 1 and 2 in the apply methods; level 0 uses the base values unchanged.
     */
    float levelOneFactor = 0.6f;
    float levelTwoFactor = 1.4f;

    /**
     * Computed by scaleBaseValues() from the first emitter; the apply methods always multiply
     * these stored bases rather than the emitters' current values, so reapplying a level does not
     * compound.
     */
    int baseMinCount;
    int baseMaxCount;

    /**
     * Held as int, so scaleBaseValues() truncates the scaled value toward zero, e.g. 2 × 0.6 = 1.2
     * becomes 1.
     */
    int baseScaleMin;
    int baseScaleMax;

    int baseVelocityMin;
    int baseVelocityMax;

    /**
     * Emitters of the loaded effect, replaced on every loadEffect(); each apply method loops over
     * all of them.
     */
    Array<ParticleEmitter> emitters;
    /**
     * Shared cursor: loadEffect() points it at the first emitter for scaleBaseValues(), and each
     * apply loop leaves it on the last emitter.
     */
    ParticleEmitter currentEmitter;

    ParticleEffect effect;
    /**
     * Indexed by the level passed to loadEffect(); with one entry, only level 0 is valid and any
     * other level throws ArrayIndexOutOfBoundsException.
     */
    String[] effectFiles = {
            "particle.p"
    };
    /**
     * lastVisible starts false, so the first refresh() sees a change and starts the move
     * animation.
     */
    boolean visible;
    boolean lastVisible;

    int spawnLevel;
    int particleLevel;
    int scaleLevel;
    int velocityLevel;

    int screenWidth;
    int screenHeight;

    /**
     * -1 never equals a level that refresh() sets, so the first refresh() applies every setting.
     */
    int lastParticleLevel = -1;
    int lastSpawnLevel = -1;
    int lastScaleLevel = -1;
    int lastVelocityLevel = -1;
    /**
     * Starts at 0, so the first refresh() sets the spawn areas whenever the screen width is
     * nonzero.
     */
    int lastScreenWidth;

    private MoveToAction moveAction;

    //----------------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------------

    public ScalableParticleActor() {

        // Created empty here; refresh() loads the file into it through loadEffect().
        effect = new ParticleEffect();
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        // A single MoveToAction to (0, 0) lasting 1 second, reused by the looping action that
        // refresh() adds.
        moveAction = Actions.moveTo(0, 0, 1);

        refresh();
    }


    /**
     * Rereads the screen size and runs each handler whose input differs from the last applied
     * value. Every level is reset to 0 and visible to true on each call, so after the first call
     * only a changed width does work: rotating from 720 to 1280 wide reruns applySpawnArea()
     * alone. loadEffect() must run first because it replaces the emitters and resets the last*
     * values that the following checks compare against.
     */
    void refresh() {

        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        spawnLevel = 0;
        particleLevel = 0;
        scaleLevel = 0;
        velocityLevel = 0;
        visible = true;

        // call change handlers
        if (spawnLevel != lastSpawnLevel) this.loadEffect(screenWidth, screenHeight, spawnLevel);
        // After a reload the last values are -1, so these three handlers always run on the new
        // emitters.
        if (particleLevel != lastParticleLevel) this.applyParticleCount(particleLevel);
        if (scaleLevel != lastScaleLevel) this.applyScale(scaleLevel);
        if (velocityLevel != lastVelocityLevel) this.applyVelocity(velocityLevel);

        // 显示动画
        if (visible != lastVisible) {
            if (visible) {
                // Added only when visibility changes from false to true, so repeated refresh()
                // calls do not stack actions.
                addAction(Actions.forever(Actions.repeat(2, moveAction)));
            } else {
                // Removes every action on the actor, including ones added elsewhere, and puts the
                // actor back at the origin.
                clearActions();
                setX(0);
                setY(0);
            }
        }

        // screen width
        if (screenWidth != lastScreenWidth) this.applySpawnArea(screenWidth, screenHeight, spawnLevel);

        // reset receptor state
        lastSpawnLevel = spawnLevel;
        // The handlers above compare against these records on the next refresh(), so a setting
        // that is not recorded here would be reapplied on every call.
        lastParticleLevel = particleLevel;
        lastScaleLevel = scaleLevel;
        lastVelocityLevel = velocityLevel;
        lastVisible = visible;
        lastScreenWidth = screenWidth;
    }

    /**
     * 设置发射器的粒子数量
     *
     * @param particleLevel
     **/
    void applyParticleCount(int particleLevel) {
        // Sets each emitter's particle count range from the base values; e.g. baseMinCount 60 at
        // level 1 gives (int) (60 × 0.6) = 36. Levels outside 0 to 2 leave the emitters unchanged.
        int e;
        for (e = 0; e < emitters.size; e += 1) {
            currentEmitter = emitters.get(e);
            if (particleLevel == 0) {
                currentEmitter.setMinParticleCount(this.baseMinCount);
                currentEmitter.setMaxParticleCount(this.baseMaxCount);
            } else if (particleLevel == 1) {
                currentEmitter.setMinParticleCount((int) (this.baseMinCount * levelOneFactor));
                currentEmitter.setMaxParticleCount((int) (this.baseMaxCount * levelOneFactor));
            } else if (particleLevel == 2) {
                currentEmitter.setMinParticleCount((int) (this.baseMinCount * levelTwoFactor));
                currentEmitter.setMaxParticleCount((int) (this.baseMaxCount * levelTwoFactor));

            }
        }
    }

    /**
     * 缩放粒子值
     *
     * @param sizeLevel
     **/
    void applyScale(int sizeLevel) {
        // Only the high min and max of the X scale are written; the low values and the Y scale
        // keep what the effect file set.
        int e;
        for (e = 0; e < emitters.size; e += 1) {
            currentEmitter = emitters.get(e);
            if (sizeLevel == 0) {
                currentEmitter.getXScale().setHighMin(this.baseScaleMin);
                currentEmitter.getXScale().setHighMax(this.baseScaleMax);
            } else if (sizeLevel == 1) {
                currentEmitter.getXScale().setHighMin((int) (this.baseScaleMin * levelOneFactor));
                currentEmitter.getXScale().setHighMax((int) (this.baseScaleMax * levelOneFactor));
            } else if (sizeLevel == 2) {
                currentEmitter.getXScale().setHighMin((int) (this.baseScaleMin * levelTwoFactor));
                currentEmitter.getXScale().setHighMax((int) (this.baseScaleMax * levelTwoFactor));
            }
        }
    }

    /**
     * 粒子风速
     *
     * @param speedLevel
     **/
    void applyVelocity(int speedLevel) {
        int e;
        for (e = 0; e < emitters.size; e += 1) {
            currentEmitter = emitters.get(e);
            // Levels 0 and 1 set both bounds from baseVelocityMax, giving one fixed speed, while
            // level 2 spans baseVelocityMin × 1.4 to baseVelocityMax × 1.4.
            if (speedLevel == 0) {
                currentEmitter.getVelocity().setHighMin(this.baseVelocityMax);
                currentEmitter.getVelocity().setHighMax(this.baseVelocityMax);
            } else if (speedLevel == 1) {
                currentEmitter.getVelocity().setHighMin((int) (this.baseVelocityMax * levelOneFactor));
                currentEmitter.getVelocity().setHighMax((int) (this.baseVelocityMax * levelOneFactor));
            } else if (speedLevel == 2) {
                currentEmitter.getVelocity().setHighMin((int) (this.baseVelocityMin * levelTwoFactor));
                currentEmitter.getVelocity().setHighMax((int) (this.baseVelocityMax * levelTwoFactor));
            }
        }
    }

    /**
     * Places the effect at 30% of the screen width and 40% of its height, plus the offsets, for
     * levels 0 to 2; e.g. 1080 × 1920 with no offset gives (324, 768). Any other level leaves the
     * position unchanged.
     */
    void positionEffect(ParticleEffect effect, int screenWidth, int screenHeight, float offsetX, float offsetY, int spawnLevel) {
        if (spawnLevel == 0) {
            effect.setPosition(screenWidth * 0.3f + offsetX, screenHeight * 0.4f + offsetY);
        } else if (spawnLevel == 1) {
            effect.setPosition(screenWidth * 0.3f + offsetX, screenHeight * 0.4f + offsetY);
        } else if (spawnLevel == 2) {
            effect.setPosition(screenWidth * 0.3f + offsetX, screenHeight * 0.4f + offsetY);
        }
    }

    /**
     * 使高度和宽度适应不同的屏幕比例
     *
     * @param screenWidth
     * @param screenHeight
     **/
    void applySpawnArea(int screenWidth, int screenHeight, int spawnLevel) {
        // Each of levels 0 to 2 makes every emitter spawn over the full screen, setting high and
        // low alike to the screen width and height; any other level leaves the spawn area
        // unchanged.
        int e;
        float spawnWidth;
        float spawnHeight;
        if (spawnLevel == 0) {

            for (e = 0; e < emitters.size; e += 1) {
                currentEmitter = emitters.get(e);

                spawnHeight = screenHeight;
                currentEmitter.getSpawnHeight().setHigh(spawnHeight);
                currentEmitter.getSpawnHeight().setLow(spawnHeight);
                spawnWidth = screenWidth;
                currentEmitter.getSpawnWidth().setHigh(spawnWidth);
                currentEmitter.getSpawnWidth().setLow(spawnWidth);
            }
        } else if (spawnLevel == 1) {
            for (e = 0; e < emitters.size; e += 1) {
                currentEmitter = emitters.get(e);

                spawnHeight = screenHeight;
                currentEmitter.getSpawnHeight().setHigh(spawnHeight);
                currentEmitter.getSpawnHeight().setLow(spawnHeight);
                spawnWidth = screenWidth;
                currentEmitter.getSpawnWidth().setHigh(spawnWidth);
                currentEmitter.getSpawnWidth().setLow(spawnWidth);
            }
        } else if (spawnLevel == 2) {
            for (e = 0; e < emitters.size; e += 1) {
                currentEmitter = emitters.get(e);

                spawnHeight = screenHeight;
                currentEmitter.getSpawnHeight().setHigh(spawnHeight);
                currentEmitter.getSpawnHeight().setLow(spawnHeight);
                spawnWidth = screenWidth;
                currentEmitter.getSpawnWidth().setHigh(spawnWidth);
                currentEmitter.getSpawnWidth().setLow(spawnWidth);
            }
        }
    }

    /**
     * 加载粒子效果
     *
     * @param screenWidth
     * @param screenHeight
     **/
    void loadEffect(int screenWidth, int screenHeight, int effectLevel) {

        // The internal "particle/" folder also serves as the image directory that the effect's
        // textures are loaded from.
        effect.load(Gdx.files.internal("particle/" + effectFiles[effectLevel]), Gdx.files.internal("particle/"));
        emitters = effect.getEmitters();

        // scaleBaseValues() below reads from this first emitter, so every emitter gets base values
        // derived from it.
        currentEmitter = emitters.first();

        // Cleared so that the caller's change checks treat every setting as unapplied and write it
        // onto the new emitters.
        lastSpawnLevel = -1;
        lastParticleLevel = -1;
        lastScaleLevel = -1;
        lastVelocityLevel = -1;
        lastScreenWidth = 0;

        // The shorter side picks the factor: a 720 × 1280 portrait screen uses 720 and gets 0.6,
        // and a 1920 × 1080 landscape screen uses 1080 and gets 1. Equal sides take the else
        // branch.
        if (screenWidth < screenHeight) {
            if (screenWidth <= 480) {
                this.scaleBaseValues(this.scaleSmall);
            } else if (screenWidth > 480 && screenWidth <= 720) {
                this.scaleBaseValues(this.scaleMedium);
            } else if (screenWidth > 720 && screenWidth < 1080) {
                this.scaleBaseValues(this.scaleLarge);
            } else if (screenWidth >= 1080 && screenWidth < 1440) {
                this.scaleBaseValues(1);
            } else {
                this.scaleBaseValues(this.scaleXLarge);
            }
        } else {
            if (screenHeight <= 480) {
                this.scaleBaseValues(this.scaleSmall);
            } else if (screenHeight > 480 && screenHeight <= 720) {
                this.scaleBaseValues(this.scaleMedium);
            } else if (screenHeight > 720 && screenHeight < 1080) {
                this.scaleBaseValues(this.scaleLarge);
            } else if (screenHeight >= 1080 && screenHeight < 1440) {
                this.scaleBaseValues(1);
            } else {
                this.scaleBaseValues(this.scaleXLarge);
            }
        }
    }

    /**
     * 按屏幕尺寸缩放第一个发射器的基准值
     *
     * @param factor
     **/
    void scaleBaseValues(float factor) {
        // Must run while currentEmitter is the first emitter, as loadEffect() sets it, because the
        // apply loops leave it on the last one; e.g. 100 particles × 0.6 stores 60.
        this.baseMinCount = (int) (currentEmitter.getMinParticleCount() * factor);
        this.baseMaxCount = (int) (currentEmitter.getMaxParticleCount() * factor);

        this.baseScaleMin = (int) (currentEmitter.getXScale().getHighMin() * factor);
        this.baseScaleMax = (int) (currentEmitter.getXScale().getHighMax() * factor);

        this.baseVelocityMax = (int) (currentEmitter.getVelocity().getHighMax() * factor);
        this.baseVelocityMin = (int) (currentEmitter.getVelocity().getHighMin() * factor);
    }

    //----------------------------------------------------------------------------------------------
    // Accessors and delegation methods
    //----------------------------------------------------------------------------------------------

    ParticleEffect getEffect() {
        return effect;
    }
}
