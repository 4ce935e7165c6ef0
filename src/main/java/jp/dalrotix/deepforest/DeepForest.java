package jp.dalrotix.deepforest;

import android.app.Activity;

/**
 * The game's activity. The game engine that fills it is not part of these
 * sources and is not rebuilt: this is a plain activity that the launch screen
 * and the notifications open.
 */
public class DeepForest extends Activity {
}
