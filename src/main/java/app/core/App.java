package app.core;

import android.app.Application;
import android.content.pm.PackageManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * Starts the app before any activity: AppLog gets the app's context and version, and Fresco starts.
 */
public class App extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    AppLog.context = this;
    try {
      AppLog.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      AppLog.log(e.toString());
    }

    // Java memory and transcoder, no native code: where Fresco's native libraries can't load, its
    // image fetches would never finish.
    ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(this)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
    config.experiment().setNativeCodeDisabled(true);
    Fresco.initialize(this, config.build());
  }
}
