/*
 * Binds a list of ColorSelector entries to a RecyclerView, one circle per entry filled with that
 * entry's colour string and a selector mark shown only on entries flagged as selected. The
 * selection state lives in the ColorSelector objects themselves, so whoever changes it must notify
 * the adapter before rows redraw.
 */
package com.solvobex.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvobex.Models.ColorSelector;
import com.solvobex.R;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    Context context;
    /**
     * Kept by reference, so the caller's later changes to this list appear after a notify call.
     */
    ArrayList<ColorSelector> colores;

    public ColorAdapter(ArrayList<ColorSelector> colores, Context context) {
        this.context = context;
        this.colores = colores;
    }

    @Override
    public ColorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_selector, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The circle's drawable in item_color_selector must be a GradientDrawable (a shape), or
        // this cast throws ClassCastException. mutate() gives each circle its own state, so
        // recolouring one leaves the others.
        GradientDrawable shape = (GradientDrawable) holder.circle.getDrawable().mutate();
        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
        // IllegalArgumentException on anything else, including an empty string.
        shape.setColor(Color.parseColor(colores.get(position).getColor()));

        // INVISIBLE rather than GONE keeps the selector's space, so every item has the same size
        // whether selected or not.
        if (colores.get(position).isSelection() == true) {
            holder.selector.setVisibility(View.VISIBLE);
        } else {
            holder.selector.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return colores.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        ImageView circle, selector;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            circle = (ImageView) view.findViewById(R.id.color_item);
            selector = (ImageView) view.findViewById(R.id.selector);
        }

        @Override
        public String toString() {
            return "" + super.toString();
        }
    }
}
