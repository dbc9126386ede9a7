/*
 * Maps the flat positions of a RecyclerView onto sections, each laid out as an optional header,
 * its rows and an optional footer. Subclasses describe the sections through the abstract counts,
 * flags, binders and view types. getItemCount sums the section sizes, and onBindViewHolder and
 * getItemViewType both turn a position into a section and a row before delegating. Sizes are
 * recomputed on every call, so the abstract methods must give the same answers between
 * getItemCount and the later lookups.
 */
package com.telbevex.admirego.custom;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

public abstract class RecyclerViewSectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected abstract int getSectionCount();

    protected abstract int getRowCount(int section);

    protected abstract boolean hasHeader(int section);

    protected abstract boolean hasFooter(int section);

    protected abstract void onBindViewHolderHeader(@NonNull VH viewHolder, int section);

    protected abstract void onBindViewHolderFooter(@NonNull VH viewHolder, int section);

    protected abstract void onBindViewHolder(@NonNull VH viewHolder, int section, int row);

    protected abstract int getItemViewType(int section, int row);

    protected abstract int getItemViewTypeHeader(int section);

    protected abstract int getItemViewTypeFooter(int section);


    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        int section = 0;
        // Walks the sections, subtracting each size until the position falls inside one; position
        // must be below getItemCount or the walk runs past the last section. E.g. with sizes 5 and
        // 3, position 6 gives section 1, local position 1.
        while (position >= getSectionItemCount(section)) {
            position -= getSectionItemCount(section);
            section += 1;
        }
        // Local position 0 is the header when there is one; removing it turns position into a row
        // index.
        if (hasHeader(section)) {
            if (position == 0) {
                onBindViewHolderHeader(holder, section);
                return;
            }
            position -= 1;
        }
        // An index past the last row can only be the footer, because the section size counts a
        // footer slot only when hasFooter is true.
        if (position >= getRowCount(section)) {
            onBindViewHolderFooter(holder, section);
            return;
        }
        onBindViewHolder(holder, section, position);
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        for (int section = 0; section < getSectionCount(); section += 1) {
            itemCount += getSectionItemCount(section);
        }
        return itemCount;
    }

    private int getSectionItemCount(int section) {
        int itemCount = getRowCount(section);
        if (hasHeader(section)) {
            itemCount += 1;
        }
        if (hasFooter(section)) {
            itemCount += 1;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int section = 0;
        // Uses the same position-to-section walk as onBindViewHolder, so view types match the
        // holders that get bound.
        while ((position >= getSectionItemCount(section))) {
            position -= getSectionItemCount(section);
            section += 1;
        }
        if (hasHeader(section)) {
            if (position == 0) {
                return getItemViewTypeHeader(section);
            }
            position -= 1;
        }
        if (position >= getRowCount(section)) {
            return getItemViewTypeFooter(section);
        }
        return getItemViewType(section, position);
    }
}
