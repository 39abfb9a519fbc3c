/*
 * Loads one particle effect and scales it to the screen in a single pass during construction, so
 * getEffect returns a ready effect. selectScaleTier picks a factor from the shorter screen side.
 * applyScaleFactor multiplies and truncates the first emitter's values by that factor, and
 * applyToEmitters writes the results to every emitter.
 */
package com.garleria.engine.gdx.particles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Array;
import com.garleria.engine.gdx.ParticleConfig;

/** 加载粒子效果并按屏幕尺寸缩放
 *
 * */
public class ParticleLoader {
	ParticleEmitter emitter;
	Array<ParticleEmitter> emitters;
	ParticleEffect effect;
	int minParticles;
	int maxParticles;
	int minXScale;
	int maxXScale;
	int minVelocity;
	int maxVelocity;
	int particleIndex;
	
	float smallScale = 0.5f;
	float mediumScale = 0.6f;
	float largeScale = 0.7f;
	float hugeScale = 1.2f;
	
	/**
	 * loadEffect only reads index 0.
	 */
	String[] particleFiles = new String[]{ParticleConfig.loaderParticleFile};

	public ParticleLoader(int width, int height){
		loadEffect(width, height);
	}

	/**
	 * 加载粒子动画
	 * */
	void loadEffect(int screenWidth, int screenHeight){
		particleIndex = 0;
		effect = new ParticleEffect();
		effect.load(Gdx.files.internal("particle/" + particleFiles[particleIndex]), Gdx.files.internal("particle/"));
		emitters = effect.getEmitters();
		emitter = emitters.first();

		// Continuous emitters stop restarting, so the effect can complete once its particles
		// finish.
		effect.allowCompletion();

		/**
		 * 根据屏幕较短边选择缩放比例
		 * */
		selectScaleTier(screenWidth, screenHeight);
	}
	
	void selectScaleTier(int screenWidth, int screenHeight){
		// Same tiers as ParticleActor: up to 480 gives 0.5, up to 720 gives 0.6, below 1080 gives
		// 0.7, below 1440 gives 1, else 1.2; e.g. 1600×2560 gives 1.2.
		if (screenWidth < screenHeight){
			if (screenWidth <= 480){
				applyScaleFactor(smallScale);
			} else if (screenWidth > 480 && screenWidth <= 720){
				applyScaleFactor(mediumScale);
			} else if (screenWidth > 720 && screenWidth < 1080){
				applyScaleFactor(largeScale);
			} else if (screenWidth >= 1080 && screenWidth < 1440){
				applyScaleFactor(1);
			} else {
				applyScaleFactor(hugeScale);
			}
		} else {
			if (screenHeight <= 480){
				applyScaleFactor(smallScale);
			} else if (screenHeight > 480 && screenHeight <= 720){
				applyScaleFactor(mediumScale);
			} else if (screenHeight > 720 && screenHeight < 1080){
				applyScaleFactor(largeScale);
			} else if (screenHeight >= 1080 && screenHeight < 1440){
				applyScaleFactor(1);
			} else {
				applyScaleFactor(hugeScale);
			}
		}
	}

	/**
	 * 按比例缩放粒子的属性
	 * 
	 * */
	void applyScaleFactor(float factor){
		// Read before applyToEmitters runs, because that loop reassigns emitter and overwrites
		// these properties.
		minParticles = (int) (emitter.getMinParticleCount() * factor);
		maxParticles = (int) (emitter.getMaxParticleCount() * factor);
		minXScale = (int) (emitter.getXScale().getHighMin() * factor);
		maxXScale = (int) (emitter.getXScale().getHighMax() * factor);
		maxVelocity = (int) (emitter.getVelocity().getHighMax() * factor);
		minVelocity = (int) (emitter.getVelocity().getHighMin() * factor);

		applyToEmitters();
	}


	void applyToEmitters(){
		// Every emitter receives the first emitter's scaled values, so per-emitter differences in
		// count, X scale and velocity are replaced.
		for (int i = 0; i < emitters.size; i++){
			emitter = emitters.get(i);
			emitter.setMinParticleCount(minParticles);
			emitter.setMaxParticleCount(maxParticles);
			emitter.getXScale().setHighMin(minXScale);
			emitter.getXScale().setHighMax(maxXScale);
			// Both high velocity bounds get maxVelocity, giving one speed.
			emitter.getVelocity().setHighMin(maxVelocity);
			emitter.getVelocity().setHighMax(maxVelocity);
		}
	}

	ParticleEffect getEffect(){
		return effect;
	}


}
