/*
 * Runs the particle wallpaper on a scene2d Stage. create builds the stage, starts ParticleActor's
 * effect and registers this object for input, and touchDown moves and restarts the loader's burst.
 * render draws the stage and then the burst on the stage's batch, so the burst appears over the
 * actor.
 */
package com.garleria.engine.gdx.particles;

import android.content.Context;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Stage;

/** The particle wallpaper (type 9): ParticleActor all the time, and ParticleLoader's burst where the screen is touched.
 * 
 * */
public class WallpaperApplication extends InputAdapter implements ApplicationListener {
	Stage stage;
	ParticleActor actor;
	ParticleLoader loader;

	/**
	 * The context is not kept.
	 */
	public WallpaperApplication(Context context){
	}

	@Override
	public void create() {
		stage = new Stage();
		actor = new ParticleActor();
		actor.particleEffect.start();
		stage.addActor(actor);
		loader = new ParticleLoader(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Gdx.input.setInputProcessor(this);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Screen y runs down, the stage's runs up.
		ParticleEffect burst = loader.getEffect();
		burst.setPosition(screenX, Gdx.graphics.getHeight() - screenY);
		// start restarts the burst, so a touch before the last burst has ended cuts it short and
		// moves it to the new point.
		burst.start();
		return true;
	}

	@Override
	public void resize(int width, int height) {
		// The true argument centres the camera on the new size before the actor lays itself out
		// again.
		stage.getViewport().update(width, height, true);
		actor.refreshLayout();
	}

	@Override
	public void render() {
		// ParticleActor clears the screen before it draws.
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();
		Batch batch = stage.getBatch();
		batch.begin();
		// The stage's batch is ended after stage.draw, so it is begun again for the burst.
		loader.getEffect().draw(batch, Gdx.graphics.getDeltaTime());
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
		actor.timer.cancel();
		stage.dispose();
		actor.particleEffect.dispose();
		loader.getEffect().dispose();
	}
}
