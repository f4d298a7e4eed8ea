/*
 * Builds a collage layout in unit coordinates (0 to 1) from a JSON array stored as an asset, where
 * each entry either sets widthMultiplier or defines a straight divider line, and each new line
 * splits every tile it crosses into two. Entries are handled in file order, so a line can only
 * bind to lines that appear earlier in the array. setSize maps the unit tile bounds to screen
 * pixels and records the padding. backupState and restoreState save and restore tile
 * transformations and line positions, and restoreState reuses the padding kept by setSize.
 */
package com.zentenia.collage;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * classic layout model
 */
public class DipticClassicLayout {
    /**
     * Lines are kept in parse order, which is also the order findLineById scans them.
     */
    ArrayList<ClassicLayoutLine> layoutLines;
    /**
     * Index 0 is the root tile covering the whole unit square. Each tile's id is its list index at
     * creation, and the shown code never removes tiles.
     */
    ArrayList<ClassicLayoutTile> layoutTiles;

    /**
     * Set by setSize and passed again to each tile in restoreState. Both stay 0 until setSize is
     * called.
     */
    float hPadding, vPadding;

    /**
     * Overwritten by every JSON entry that has a "multiplier" key, so the last such entry wins.
     */
    public int widthMultiplier = 1;

    /**
     * Tolerance for comparing unit coordinates, used both in the intersection checks and in the
     * tile overlap test.
     */
    public static final float inacc = 0.001f;

    /**
     * Creates layout from JSON data
     * 
     * @param descriptionAssetName - asset file name
     * @param assets - asset manager instance
     * @throws IOException
     * @throws JSONException
     */
    public DipticClassicLayout(String descriptionAssetName, AssetManager assets) throws IOException, JSONException{
        InputStream jsonStream = assets.open(descriptionAssetName);

        layoutLines = new ArrayList<ClassicLayoutLine>();
        layoutTiles = new ArrayList<ClassicLayoutTile>();

        BufferedReader jsonReader = new BufferedReader(new InputStreamReader(jsonStream));
        String line;
        StringBuilder jsonBuilder = new StringBuilder();
        while((line = jsonReader.readLine()) != null) {
            // readLine strips line terminators, so one is appended again to keep the text intact.
            jsonBuilder.append(line + "\n");
        }
        jsonReader.close();

        // The root tile exists before any line is parsed, so the first line always has a tile to
        // split. Its id is 0.
        ClassicLayoutTile rootTile = new ClassicLayoutTile(layoutTiles.size());
        rootTile.setBounds(0, 0, 1, 1);
        layoutTiles.add(rootTile);

        JSONArray root = new JSONArray(jsonBuilder.toString());
        for(int i=0; i<root.length(); i++) {
            JSONObject curObj = root.getJSONObject(i);

            // -1 marks an absent key, so an entry with an explicit multiplier of -1 falls through
            // to the line branch.
            int mult = curObj.optInt("multiplier", -1);
            if(mult != -1) {
                widthMultiplier = mult;
            } else {
                ClassicLayoutLine newLine = new ClassicLayoutLine(root.getJSONObject(i));
                // Rejected because findLineById returns only the first match, so a second line
                // with the same id could never be found.
                if(findLineById(newLine.getId()) != null)
                    throw new JSONException("Diptic layout error: duplicate line identifier: " + newLine.getId());
                // A start bound to conn1 lies on that earlier line, and offset is a fraction along
                // it. For example, a vertical base from (0.5,0) to (0.5,1) with a horizontal
                // offset of 0.3 starts the new line at (0.5,0.3).
                if(newLine.getConn1() >= 0) {
                    ClassicLayoutLine baseLine = findLineById(newLine.getConn1());
                    if(baseLine == null)
                        throw new JSONException("Diptic layout error: line" + newLine.getId() + " bound to nonexistent line " + newLine.getConn1());
                    // A parallel base line gives no single crossing point, so binding to a line of
                    // the same rule is refused.
                    if(baseLine.getRule() == newLine.getRule())
                        throw new JSONException("Diptic layout error: non-orthogonal binding of line" + newLine.getId() + " to line " + newLine.getConn1());
                    // Called for each bound end, so a line bound at both ends is registered with
                    // two base lines.
                    baseLine.addBoundLine(newLine);

                    if(newLine.getRule() == ClassicLayoutLine.DIRC_HORIZONTAL) {
                        float newPointY = baseLine.getFirstPoint().y + (baseLine.getLastPoint().y - baseLine.getFirstPoint().y) * newLine.getOffset();
                        newLine.setFirstPos(baseLine.getFirstPoint().x, newPointY);
                    } else {
                        float newPointX = baseLine.getFirstPoint().x + (baseLine.getLastPoint().x - baseLine.getFirstPoint().x) * newLine.getOffset();
                        newLine.setFirstPos(newPointX, baseLine.getFirstPoint().y);
                    }
                } else {
                    // An unbound start uses offset as an absolute coordinate and begins at the 0
                    // edge.
                    if(newLine.getRule() == ClassicLayoutLine.DIRC_HORIZONTAL) {
                        newLine.setFirstPos(0, newLine.getOffset());
                    } else {
                        newLine.setFirstPos(newLine.getOffset(), 0);
                    }
                }

                // A bound end must fall within the base line's span, within inacc. This assumes
                // the base's first point has the smaller coordinate. For example, a vertical base
                // from (0.7,0.2) to (0.7,0.6) cannot end a horizontal line at y 0.8, because 0.8 -
                // 0.6 exceeds inacc.
                if(newLine.getConn2() >= 0) {
                    ClassicLayoutLine baseLine = findLineById(newLine.getConn2());
                    if(baseLine == null)
                        throw new JSONException("Diptic layout error: line" + newLine.getId() + " bound to nonexistent line " + newLine.getConn2());
                    if(baseLine.getRule() == newLine.getRule())
                        throw new JSONException("Diptic layout error: non-orthogonal binding of line" + newLine.getId() + " to line " + newLine.getConn2());
                    baseLine.addBoundLine(newLine);

                    if(newLine.getRule() == ClassicLayoutLine.DIRC_HORIZONTAL) {
                        if(newLine.getFirstPoint().y - baseLine.getFirstPoint().y < -inacc ||
                                newLine.getFirstPoint().y - baseLine.getLastPoint().y > inacc) {
                            throw new JSONException("Diptic layout error:  line" + newLine.getId() + " cannot be connected to line " + newLine.getConn2() + ": no intersection point found");
                        } else {
                            newLine.setLastPos(baseLine.getFirstPoint().x, newLine.getFirstPoint().y);
                        }
                    } else {
                        if(newLine.getFirstPoint().x - baseLine.getFirstPoint().x < -inacc ||
                                newLine.getFirstPoint().x - baseLine.getLastPoint().x > inacc) {
                            throw new JSONException("Diptic layout error:  line" + newLine.getId() + " cannot be connected to line " + newLine.getConn2() + ": no intersection point found");
                        } else {
                            newLine.setLastPos(newLine.getFirstPoint().x, baseLine.getFirstPoint().y);
                        }
                    }
                } else {
                    // An unbound end runs to the opposite edge at 1.
                    if(newLine.getRule() == ClassicLayoutLine.DIRC_HORIZONTAL) {
                        newLine.setLastPos(1, newLine.getFirstPoint().y);
                    } else {
                        newLine.setLastPos(newLine.getFirstPoint().x, 1);
                    }
                }

                //add the line
                layoutLines.add(newLine);

                //ok, now handle the tiles
                int curTileQty = layoutTiles.size();
                // The tile count is captured before the loop, so tiles added during this pass are
                // not tested against the same line.
                for(int j=0; j<curTileQty; j++) {
                    ClassicLayoutTile curTile = layoutTiles.get(j);
                    // Skips tiles that the line misses or only touches at an edge. For example,
                    // root tile (0,0,1,1) and a horizontal line at y 0.4 from x 0 to x 1 pass
                    // every test, so the tile is split into (0,0,1,0.4) and (0,0.4,1,1).
                    if(newLine.getFirstPoint().x - curTile.getBounds().right >= -inacc ||
                            newLine.getLastPoint().x - curTile.getBounds().left <= inacc ||
                            newLine.getFirstPoint().y - curTile.getBounds().bottom >= -inacc ||
                            newLine.getLastPoint().y - curTile.getBounds().top <= inacc)
                        continue;

                    //the above checks determined that some part of current tile is affected
                    ClassicLayoutTile newTile = new ClassicLayoutTile(layoutTiles.size());

                    // For a horizontal line, the current tile keeps the upper part. The new tile
                    // takes the lower part and inherits the bottom, left and right lines.
                    if(newLine.getRule() == ClassicLayoutLine.DIRC_HORIZONTAL) {
                        //splitting tile vertically
                        newTile.setTopLine(newLine.getId());
                        newTile.setBottomLine(curTile.getBottomLine());
                        newTile.setLeftLine(curTile.getLeftLine());
                        newTile.setRightLine(curTile.getRightLine());
                        newTile.setBounds(curTile.getBounds().left, newLine.getFirstPoint().y, curTile.getBounds().right, curTile.getBounds().bottom);

                        // The current tile's bottom border becomes the new line, matching the new
                        // tile's top.
                        curTile.setBottomLine(newLine.getId());
                        curTile.setBounds(curTile.getBounds().left, curTile.getBounds().top, curTile.getBounds().right, newLine.getFirstPoint().y);
                    } else {
                        //splitting tile horizontally
                        newTile.setTopLine(curTile.getTopLine());
                        // For a vertical line, the current tile keeps the left part. The new tile
                        // takes the right part with the same top, bottom and right lines.
                        newTile.setBottomLine(curTile.getBottomLine());
                        newTile.setLeftLine(newLine.getId());
                        newTile.setRightLine(curTile.getRightLine());
                        newTile.setBounds(newLine.getFirstPoint().x, curTile.getBounds().top, curTile.getBounds().right, curTile.getBounds().bottom);

                        curTile.setRightLine(newLine.getId());
                        curTile.setBounds(curTile.getBounds().left, curTile.getBounds().top, newLine.getFirstPoint().x, curTile.getBounds().bottom);
                    }

                    // Its id equals its index, because it was built with the list size before
                    // being added.
                    layoutTiles.add(newTile);
                }

            }
        }
    }

    /**
     * Creates layout from JSON data
     *
     * @param groupAsset - asset group (or category) name
     * @param descriptionAssetName - asset file name
     * @param assets - asset manager instance
     * @throws IOException
     * @throws JSONException
     */
    public DipticClassicLayout(String groupAsset, String descriptionAssetName, AssetManager assets) throws IOException, JSONException {
        // Assets are looked up under the sd/collages folder, one subfolder per group.
        this("sd/collages/" + groupAsset + "/" + descriptionAssetName, assets);
    }

    /**
     * Sets the bounds
     * @param horPadding - horizontal padding
     * @param verPadding - vertical padding
     * @param width - collage client area width
     * @param height - collage client area height
     */
    public void setSize (float horPadding, float verPadding, float width, float height) {
        // Stored so restoreState can apply the same offsets later.
        hPadding = horPadding;
        vPadding = verPadding;

        //for all tiles set actual draw bounds
        for(int i=0; i<layoutTiles.size(); i++) {
            ClassicLayoutTile curTile = layoutTiles.get(i);
            // Padding shifts each tile rather than shrinking it. For example, left 0.5 at width
            // 800 with horPadding 10 gives a screen left of 410.
            curTile.setScreenBounds(curTile.getBounds().left * width + horPadding,
                    curTile.getBounds().top * height + verPadding,
                    curTile.getBounds().right * width + horPadding,
                    curTile.getBounds().bottom * height + verPadding);
        }
    }

    /**
     * Gets collage lines description
     *
     * @return {@link ArrayList} of {@link ClassicLayoutLine} objects
     */
    public ArrayList<ClassicLayoutLine> getLines() {
        // Returns the internal list itself, so changes made by callers alter this layout.
        return layoutLines;
    }

    /**
     * Gets collage tiles description
     *
     * @return {@link ArrayList} of {@link ClassicLayoutTile} objects
     */
    public ArrayList<ClassicLayoutTile> getTiles() {
        // Returns the internal list itself, which the constructor filled in split order.
        return layoutTiles;
    }

    /**
     * Gets hPadding
     *
     * @return hPadding
     */
    public float getHPadding() {
        return hPadding;
    }

    /**
     * Gets vPadding
     *
     * @return vPadding
     */
    public float getVPadding() {
        return vPadding;
    }


    /**
     * Finds line data by its numeric identifier
     * @param id
     * @return {@link ClassicLayoutLine} class instance
     */
    public ClassicLayoutLine findLineById(int id) {
        // Linear scan in parse order that returns null when no line matches. The constructor
        // relies on that null to detect missing and duplicate ids.
        for(int i=0, ln=layoutLines.size(); i<ln; i++) {
            if(layoutLines.get(i).getId() == id) return layoutLines.get(i);
        }
        return null;
    }

    /**
     * Finds tile data by its numeric identifier
     * @param id
     * @return {@link ClassicLayoutTile} instance
     */
    public ClassicLayoutTile findTileById(int id) {
        // Returns null for an unknown id. In the shown code, ids also equal list positions.
        for(int i=0, ln=layoutTiles.size(); i<ln; i++) {
            if(layoutTiles.get(i).getId() == id) return layoutTiles.get(i);
        }
        return null;
    }

    /**
     * Saves layout state data
     */
    public void backupState() {
        // Each tile saves its transformation, then each line saves its position. Pair this call
        // with restoreState.
        int i;
        for(i=0; i<layoutTiles.size(); i++) {
            ClassicLayoutTile curTile = layoutTiles.get(i);
            curTile.saveTransformation();
        }

        for(i=0; i<layoutLines.size(); i++) {
            ClassicLayoutLine curLine = layoutLines.get(i);
            curLine.savePosition();
        }
    }

    /**
     * Restores layout state data
     * @param layoutWidth - layout view (collage view) width
     * @param layoutHeight - layout view (collage view) height
     */
    public void restoreState(float layoutWidth, float layoutHeight) {
        int i;
        for (i=0; i<layoutTiles.size(); i++) {
            ClassicLayoutTile curTile = layoutTiles.get(i);
            // Tiles need the current view size and the padding from the last setSize to rebuild
            // their screen state.
            curTile.restoreTransformation(layoutWidth, layoutHeight, hPadding, vPadding);
        }
        for (i=0; i<layoutLines.size(); i++) {
            ClassicLayoutLine curLine = layoutLines.get(i);
            // Lines take back the positions saved by backupState.
            curLine.restorePosition();
        }
    }
}
