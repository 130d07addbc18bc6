package selsano.view.util.helper;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide's compiler generate GlideApp in this package. In Java so that javac runs Glide's
 * annotation processor before the Kotlin sources that use GlideApp are compiled.
 */
@GlideModule
public final class SelsaNoGlideModule extends AppGlideModule {
}
