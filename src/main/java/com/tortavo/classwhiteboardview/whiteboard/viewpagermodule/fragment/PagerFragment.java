/*
 * newInstance packs the page's key, url, ids, whiteboard flag and true size into the arguments,
 * and onCreateView rebuilds the page from them: it initialises the DrawView with ids and size,
 * hands it the three listeners, and keeps the page frame at the true aspect ratio on each layout
 * of the root. reloadImage then fills the image view, through Glide for a document page or from a
 * drawable resource for a whiteboard page. The listener setters only store; they reach the
 * DrawView when onCreateView runs, so they must be set before the view is created.
 */
package com.tortavo.classwhiteboardview.whiteboard.viewpagermodule.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tortavo.classwhiteboardview.R;
import com.tortavo.classwhiteboardview.doodle.core.DoodleView;
import com.tortavo.classwhiteboardview.doodle.core.DrawPointListener;
import com.tortavo.classwhiteboardview.doodle.view.DrawView;
import com.tortavo.classwhiteboardview.event.MyEvent;
import com.tortavo.classwhiteboardview.whiteboard.core.OnViewClickListener;
import com.tortavo.classwhiteboardview.whiteboard.core.WhiteBoardLoadListener;

/**
 * One page of a document: its image (or, on the whiteboard, the board's background) with the
 * page's drawing surface over it, both kept at the page's aspect ratio.
 */
public class PagerFragment extends Fragment {
    private OnViewClickListener onViewClickListener;
    private WhiteBoardLoadListener whiteBoardLoadListener;
    private DrawPointListener drawPointListener;
    private ImageView imageView;
    private DrawView drawView;

    /**
     * Keeping all of this in the arguments lets a recreated fragment build the same page again;
     * the listeners are not part of it.
     */
    public static PagerFragment newInstance(String key, String url, String docId, String pageId,
                                            boolean isWhiteBoard, int height, int width) {
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putString("url", url);
        args.putString("docId", docId);
        args.putString("pageId", pageId);
        args.putBoolean("isWhiteBoard", isWhiteBoard);
        args.putInt("height", height);
        args.putInt("width", width);
        PagerFragment fragment = new PagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_wb_page, container, false);
        final View page = root.findViewById(R.id.page_frame);
        imageView = root.findViewById(R.id.page_image);
        drawView = root.findViewById(R.id.page_draw);
        Bundle args = getArguments();
        final int width = args.getInt("width");
        final int height = args.getInt("height");
        drawView.initDrawData(args.getString("docId"), args.getString("pageId"), args.getString("key"));
        drawView.setImageTrueW(width);
        drawView.setImageTrueH(height);
        drawView.setDrawPointListener(drawPointListener);
        drawView.setViewClickListener(onViewClickListener);
        drawView.setWhiteBoardLoadListener(whiteBoardLoadListener);
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int w = right - left;
                // The frame takes the root's width unless the height that ratio needs does not
                // fit: a root 1000 by 800 with a 1600 by 900 page gives h = min(800, 562) = 562
                // and w = 562 * 1600 / 900 = 999, while a root 400 high gives h = 400 and w = 711;
                // width and height must be nonzero.
                int h = Math.min(bottom - top, w * height / width);
                w = h * width / height;
                ViewGroup.LayoutParams params = page.getLayoutParams();
                // Setting the params asks for another layout, which runs this listener again;
                // comparing first means a pass that finds the size right changes nothing.
                if (params.width != w || params.height != h) {
                    params.width = w;
                    params.height = h;
                    page.setLayoutParams(params);
                }
            }
        });
        // Runs once imageView exists; before that reloadImage does nothing.
        reloadImage();
        return root;
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    public void setWhiteBoardLoadListener(WhiteBoardLoadListener whiteBoardLoadListener) {
        this.whiteBoardLoadListener = whiteBoardLoadListener;
    }

    public void setDrawPointListener(DrawPointListener drawPointListener) {
        this.drawPointListener = drawPointListener;
    }

    /**
     * Does nothing before the view is created.
     */
    public void drawItem() {
        if (drawView != null) {
            drawView.refresh();
        }
    }

    /**
     * Null until onCreateView has run.
     */
    public DoodleView getDrawView() {
        return drawView;
    }

    /**
     * The page image again; a whiteboard page takes the board's background (a drawable named by
     * the background tag).
     */
    public void reloadImage() {
        if (imageView == null) {
            return;
        }
        Bundle args = getArguments();
        if (args.getBoolean("isWhiteBoard")) {
            // The tag comes from the handler registered under key + "_getBackTag" and names a
            // drawable resource, looked up by name in the app's package.
            String tag = (String) MyEvent.call(args.getString("key") + "_getBackTag", null);
            imageView.setImageResource(getResources().getIdentifier(tag, "drawable", getContext().getPackageName()));
        } else {
            Glide.with(this).load(args.getString("url")).into(imageView);
        }
    }
}
