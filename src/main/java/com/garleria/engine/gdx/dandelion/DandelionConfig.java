package com.garleria.engine.gdx.dandelion;

/**
 * Settings of the dandelion wallpaper.
 */
public class DandelionConfig {

    /** Spawn level 0..2 handed to ScalableParticleActor.positionEffect. */
    final int spawnLevel;

    public DandelionConfig(int spawnLevel) {
        this.spawnLevel = spawnLevel;
    }
}
