/*
 * Draws the hd wallpaper each frame with a single batch. create loads the picture named in
 * LwpPrefs and starts the dandelion effect, and resize sets a pixel projection and refreshes the
 * actor. render steps the actor, clears the screen, draws the picture full screen and then places
 * and draws the particles over it. dispose frees the batch, the texture and the effect.
 */
package com.garleria.engine.gdx.dandelion;

import android.content.Context;
import android.os.Environment;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.garleria.dreamutils.LwpPrefs;

import java.io.File;

/**
 * The "hd" wallpaper (type 8): the applied picture, stretched over the screen, with
 * ScalableParticleActor's dandelions drifting over it.
 */
public class DandelionWallpaperListener implements ApplicationListener {

    private final Context context;
    private final DandelionConfig config;

    SpriteBatch batch;
    Texture picture;
    ScalableParticleActor dandelions;

    public DandelionWallpaperListener(Context context, DandelionConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public void create() {
        batch = new SpriteBatch();
        // The store keeps the picture's path from ".livepaper" on, relative to external storage.
        String water = LwpPrefs.getCurrentWater(context);
        File file = new File(Environment.getExternalStorageDirectory(), water);
        // With no stored path, or no file at it, picture stays null and render draws only the
        // particles on the cleared screen.
        if (!water.isEmpty() && file.isFile()) {
            picture = new Texture(Gdx.files.absolute(file.getPath()));
        }
        dandelions = new ScalableParticleActor();
        dandelions.getEffect().start();
    }

    @Override
    public void resize(int width, int height) {
        // A projection in pixels with its origin at the bottom left, so drawing the picture at 0,
        // 0 with the screen's width and height fills the screen exactly.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        dandelions.refresh();
    }

    @Override
    public void render() {
        float delta = Gdx.graphics.getDeltaTime();
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        dandelions.act(delta);

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();
        if (picture != null) {
            batch.draw(picture, 0, 0, width, height);
        }
        ParticleEffect effect = dandelions.getEffect();
        // Placed again every frame, just before drawing, so the spawn area follows size changes
        // and the actor's position at the level from DandelionConfig.
        dandelions.positionEffect(effect, width, height, dandelions.getX(), dandelions.getY(), config.spawnLevel);
        // ParticleEffect.draw with a delta also steps the particles by delta before it draws them.
        effect.draw(batch, delta);
        batch.end();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        batch.dispose();
        if (picture != null) {
            picture.dispose();
        }
        dandelions.getEffect().dispose();
    }
}
