package org.webrtc;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** Stand-in for libjingle's org.webrtc.VideoRenderer: hands a track's frames to its callbacks. */
public class VideoRenderer {

    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    /** A YUV 4:2:0 picture: a Y plane and half-size U and V planes. */
    public static class I420Frame {
        public final int width;
        public final int height;
        public final int rotationDegree;
        public final int[] yuvStrides;
        public final ByteBuffer[] yuvPlanes;

        public I420Frame(int width, int height, int rotationDegree, int[] yuvStrides, ByteBuffer[] yuvPlanes) {
            this.width = width;
            this.height = height;
            this.rotationDegree = rotationDegree;
            this.yuvStrides = yuvStrides;
            this.yuvPlanes = yuvPlanes;
        }

        /** A frame of one colour. */
        static I420Frame flat(int width, int height, int rotation, int y, int u, int v) {
            int cw = (width + 1) / 2;
            int ch = (height + 1) / 2;
            return new I420Frame(width, height, rotation, new int[]{width, cw, cw},
                    new ByteBuffer[]{plane(width * height, y), plane(cw * ch, u), plane(cw * ch, v)});
        }

        private static ByteBuffer plane(int size, int value) {
            byte[] bytes = new byte[size];
            Arrays.fill(bytes, (byte) value);
            return ByteBuffer.wrap(bytes).asReadOnlyBuffer();
        }

        /** What the stand-in's video sends of a frame of one colour: "width height rotation y u v". */
        String code() {
            return width + " " + height + " " + rotationDegree + " " + (yuvPlanes[0].get(0) & 0xff) + " "
                    + (yuvPlanes[1].get(0) & 0xff) + " " + (yuvPlanes[2].get(0) & 0xff);
        }
    }

    /** The stand-in's frames are plain buffers, so nothing is handed back. */
    public static void renderFrameDone(I420Frame frame) {
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
