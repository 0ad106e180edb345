/*
 * Stand-in for the GPUImage filters of the Baidu LSS SDK (not served by any registry here): a filter
 * holding its shaders, its draw-time tasks and uniform settings, with the hooks a subclass
 * overrides. The stand-in capture session draws nothing, so no filter is ever run.
 */
package com.baidu.cloud.gpuimage.basefilters;

import android.opengl.GLES20;

import java.util.LinkedList;

public class GPUImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;"
            + "attribute vec4 inputTextureCoordinate;"
            + "varying vec2 textureCoordinate;"
            + "void main() {"
            + "    gl_Position = position;"
            + "    textureCoordinate = inputTextureCoordinate.xy;"
            + "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;"
            + "uniform sampler2D inputImageTexture;"
            + "void main() {"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);"
            + "}";

    private final String vertexShader;
    private final String fragmentShader;
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private int program;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void onInit() {
    }

    public void onInitialized() {
    }

    protected void onDrawPre() {
    }

    protected void onDrawArraysAfter() {
    }

    protected void onReleased() {
    }

    public int getProgram() {
        return program;
    }

    /** Queues a task for the next draw (it needs the GL context). */
    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    protected void setFloat(final int location, final float value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, value);
            }
        });
    }
}
