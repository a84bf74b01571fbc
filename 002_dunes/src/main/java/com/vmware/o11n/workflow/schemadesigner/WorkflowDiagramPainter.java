package com.vmware.o11n.workflow.schemadesigner;

import ch.dunes.model.workflow.TransitionType;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemEnd;

import com.vmware.o11n.workflow.schemadesigner.palette.PaletteElementRegistry;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteGroup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Draws the schema of a workflow as a PNG image. The items are laid out in columns by their
 * distance from the first item, following the transitions; each item is drawn with the name and
 * color of its palette element, and each transition as an arrow (errors in red, dashed).
 */
public class WorkflowDiagramPainter {

    /**
     * Sizes and gaps are in pixels. The cell of column c starts at x = MARGIN + START_SIZE + H_GAP
     * + c * (ITEM_WIDTH + H_GAP); for example, column 2 starts at 30 + 20 + 70 + 2 * 220 = 560.
     */
    private static final int ITEM_WIDTH = 150;

    private static final int ITEM_HEIGHT = 44;

    /**
     * An end item is a circle of this diameter, centred in the cell of a normal item.
     */
    private static final int END_SIZE = 30;

    private static final int H_GAP = 70;

    private static final int V_GAP = 40;

    private static final int MARGIN = 30;

    private static final int START_SIZE = 20;

    private static final Color BACKGROUND = Color.WHITE;

    private static final Color BORDER = new Color(0x55, 0x55, 0x55);

    private static final Color TEXT = Color.BLACK;

    private static final Color NORMAL_LINK = new Color(0x33, 0x33, 0x33);

    private static final Color ERROR_LINK = new Color(0xCC, 0x00, 0x00);

    private static final Color YES_LINK = new Color(0x00, 0x80, 0x00);

    private final Font nameFont = new Font(Font.SANS_SERIF, Font.BOLD, 11);

    private final Font typeFont = new Font(Font.SANS_SERIF, Font.PLAIN, 9);

    public WorkflowDiagramPainter() {
    }

    /**
     * Writes the PNG image of the schema of the workflow to out.
     */
    public void drawWorkflowDiagramImage(Workflow workflow, PaletteElementRegistry registry, OutputStream out) throws IOException {
        BufferedImage image = drawWorkflowDiagram(workflow, registry);
        // ImageIO.write returns false when no writer exists for the format. This is turned into an
        // error so the caller does not get an empty stream without notice.
        if (!ImageIO.write(image, "png", out)) {
            throw new IOException("No PNG writer available");
        }
    }

    /**
     * The image of the schema of the workflow.
     */
    public BufferedImage drawWorkflowDiagram(Workflow workflow, PaletteElementRegistry registry) {
        Collection<WorkflowItem> items = workflow.getWorkflowItems();
        if (items == null) {
            items = new ArrayList<WorkflowItem>();
        }
        // Insertion order decides the row order inside a column. An item with the same name as an
        // earlier one replaces it but keeps its place.
        Map<String, WorkflowItem> byName = new LinkedHashMap<String, WorkflowItem>();
        for (WorkflowItem item : items) {
            byName.put(item.getName(), item);
        }
        Map<String, Integer> columns = computeColumns(workflow.getRootItemName(), byName);
        Map<String, Rectangle> bounds = layout(columns, byName);

        // Minimum size, so an empty workflow still gives an image holding the start circle: 30 * 2
        // + 20 + 70 = 180 wide, 30 * 2 + 44 = 104 high.
        int width = MARGIN * 2 + START_SIZE + H_GAP;
        int height = MARGIN * 2 + ITEM_HEIGHT;
        for (Rectangle r : bounds.values()) {
            width = Math.max(width, r.x + r.width + MARGIN);
            // The extra V_GAP below the lowest item leaves room for transitions that go back
            // around below the items.
            height = Math.max(height, r.y + r.height + MARGIN + V_GAP);
        }

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(BACKGROUND);
            g.fillRect(0, 0, width, height);

            // Transitions are drawn before the items so that the items cover the line ends.
            drawStart(g, workflow.getRootItemName(), bounds);
            for (WorkflowItem item : byName.values()) {
                Rectangle from = bounds.get(item.getName());
                for (Map.Entry<TransitionType, String> transition : item.getTransitions().entrySet()) {
                    // A transition to a name that is not an item of the workflow is not drawn.
                    Rectangle to = bounds.get(transition.getValue());
                    if (to != null) {
                        drawTransition(g, transition.getKey(), from, to, height);
                    }
                }
            }
            for (WorkflowItem item : byName.values()) {
                drawItem(g, item, bounds.get(item.getName()), registry);
            }
        } finally {
            g.dispose();
        }
        return image;
    }

    /**
     * Column of each item: its distance (in transitions) from the first item. Items that can not
     * be reached are put in one more column after the others.
     */
    private Map<String, Integer> computeColumns(String rootName, Map<String, WorkflowItem> byName) {
        // Breadth-first walk, so each item gets its shortest distance from the root. For example,
        // root A -> B -> C with D unreachable gives A 0, B 1, C 2, D 3.
        Map<String, Integer> columns = new LinkedHashMap<String, Integer>();
        LinkedList<String> queue = new LinkedList<String>();
        if (rootName != null && byName.containsKey(rootName)) {
            columns.put(rootName, Integer.valueOf(0));
            queue.add(rootName);
        }
        int maxColumn = 0;
        while (!queue.isEmpty()) {
            String name = queue.removeFirst();
            int column = columns.get(name).intValue();
            WorkflowItem item = byName.get(name);
            for (String next : item.getTransitions().values()) {
                if (byName.containsKey(next) && !columns.containsKey(next)) {
                    columns.put(next, Integer.valueOf(column + 1));
                    maxColumn = Math.max(maxColumn, column + 1);
                    queue.add(next);
                }
            }
        }
        // With no root, or a root that is not an item, every item lands in column 0.
        int orphanColumn = columns.isEmpty() ? 0 : maxColumn + 1;
        for (String name : byName.keySet()) {
            if (!columns.containsKey(name)) {
                columns.put(name, Integer.valueOf(orphanColumn));
            }
        }
        return columns;
    }

    private Map<String, Rectangle> layout(Map<String, Integer> columns, Map<String, WorkflowItem> byName) {
        Map<String, Rectangle> bounds = new HashMap<String, Rectangle>();
        // Next free row of each column. Rows follow the iteration order of columns: items in the
        // order the walk finds them, then unreachable items in workflow order.
        Map<Integer, Integer> rows = new HashMap<Integer, Integer>();
        // Column 0 starts to the right of the start circle and its gap.
        int left = MARGIN + START_SIZE + H_GAP;
        for (Map.Entry<String, Integer> entry : columns.entrySet()) {
            int column = entry.getValue().intValue();
            Integer row = rows.get(entry.getValue());
            int r = row == null ? 0 : row.intValue();
            rows.put(entry.getValue(), Integer.valueOf(r + 1));
            int x = left + column * (ITEM_WIDTH + H_GAP);
            int y = MARGIN + r * (ITEM_HEIGHT + V_GAP);
            if (byName.get(entry.getKey()) instanceof WorkflowItemEnd) {
                // The end circle is centred in its cell: x + (150 - 30) / 2 = x + 60, y + (44 -
                // 30) / 2 = y + 7.
                bounds.put(entry.getKey(), new Rectangle(x + (ITEM_WIDTH - END_SIZE) / 2, y + (ITEM_HEIGHT - END_SIZE) / 2, END_SIZE,
                        END_SIZE));
            } else {
                bounds.put(entry.getKey(), new Rectangle(x, y, ITEM_WIDTH, ITEM_HEIGHT));
            }
        }
        return bounds;
    }

    private void drawStart(Graphics2D g, String rootName, Map<String, Rectangle> bounds) {
        int x = MARGIN;
        // The start circle is centred on row 0: y = 30 + (44 - 20) / 2 = 42.
        int y = MARGIN + (ITEM_HEIGHT - START_SIZE) / 2;
        g.setColor(new Color(0x66, 0xBB, 0x66));
        g.fillOval(x, y, START_SIZE, START_SIZE);
        g.setColor(BORDER);
        g.drawOval(x, y, START_SIZE, START_SIZE);
        Rectangle root = rootName == null ? null : bounds.get(rootName);
        if (root != null) {
            drawArrow(g, NORMAL_LINK, false, x + START_SIZE, y + START_SIZE / 2, root.x, root.y + root.height / 2);
        }
    }

    private void drawItem(Graphics2D g, WorkflowItem item, Rectangle r, PaletteElementRegistry registry) {
        PaletteGroup.Element element = registry.getElement(item.getItemType());
        if (item instanceof WorkflowItemEnd) {
            WorkflowItemEnd end = (WorkflowItemEnd) item;
            // End mode 0 is drawn grey; any other mode is drawn red.
            g.setColor(end.getEndMode() == 0 ? new Color(0x99, 0x99, 0x99) : ERROR_LINK);
            g.fillOval(r.x, r.y, r.width, r.height);
            g.setColor(BORDER);
            g.setStroke(new BasicStroke(2f));
            g.drawOval(r.x, r.y, r.width, r.height);
            // The stroke is put back to 1 px because later drawing shares this Graphics.
            g.setStroke(new BasicStroke(1f));
            g.setFont(typeFont);
            g.setColor(TEXT);
            String status = registry.getEndStatusName(end.getEndMode());
            FontMetrics fm = g.getFontMetrics();
            // The status name is centred below the circle.
            g.drawString(status, r.x + (r.width - fm.stringWidth(status)) / 2, r.y + r.height + fm.getAscent() + 2);
            return;
        }
        g.setColor(element.getColor());
        g.fillRoundRect(r.x, r.y, r.width, r.height, 12, 12);
        g.setColor(BORDER);
        g.drawRoundRect(r.x, r.y, r.width, r.height, 12, 12);

        String label = item.getDisplayName();
        // An item with a null or empty display name is labelled with its name.
        if (label == null || label.length() == 0) {
            label = item.getName();
        }
        g.setColor(TEXT);
        g.setFont(nameFont);
        FontMetrics fm = g.getFontMetrics();
        // Leaves 5 px of padding on each side of the label.
        label = fit(label, fm, r.width - 10);
        // The name's baseline sits on the vertical middle; the type name goes one line below it.
        g.drawString(label, r.x + (r.width - fm.stringWidth(label)) / 2, r.y + r.height / 2);

        g.setFont(typeFont);
        fm = g.getFontMetrics();
        String type = fit(element.getName(), fm, r.width - 10);
        g.setColor(BORDER);
        g.drawString(type, r.x + (r.width - fm.stringWidth(type)) / 2, r.y + r.height / 2 + fm.getHeight() + 2);
    }

    /**
     * Drops characters from the end until the prefix plus "..." fits the width. If nothing fits,
     * the result is "..." alone.
     */
    private static String fit(String text, FontMetrics fm, int width) {
        if (fm.stringWidth(text) <= width) {
            return text;
        }
        String ellipsis = "...";
        int end = text.length();
        while (end > 0 && fm.stringWidth(text.substring(0, end) + ellipsis) > width) {
            end--;
        }
        return text.substring(0, end) + ellipsis;
    }

    private void drawTransition(Graphics2D g, TransitionType type, Rectangle from, Rectangle to, int imageHeight) {
        Color color;
        boolean dashed = false;
        // Error transitions are tested first, so they are red and dashed whatever else they are.
        if (type.isErrorTransition()) {
            color = ERROR_LINK;
            dashed = true;
        } else if (type == TransitionType.yes) {
            color = YES_LINK;
        } else if (type == TransitionType.no) {
            color = ERROR_LINK;
        } else {
            color = NORMAL_LINK;
        }
        int x1;
        int y1;
        // Error and "no" transitions leave from the bottom middle; all others leave from the right
        // middle.
        if (type.isErrorTransition() || type == TransitionType.no) {
            x1 = from.x + from.width / 2;
            y1 = from.y + from.height;
        } else {
            x1 = from.x + from.width;
            y1 = from.y + from.height / 2;
        }
        // Only a target strictly to the right gets a direct arrow. A target in the same column or
        // an earlier one is reached around below.
        if (to.x > from.x) {
            drawArrow(g, color, dashed, x1, y1, to.x, to.y + to.height / 2);
        } else {
            // back to an earlier column: go around below the items
            int below = Math.max(from.y + from.height, to.y + to.height) + V_GAP / 2;
            // Clamped to stay 5 px inside the bottom edge of the image.
            below = Math.min(below, imageHeight - 5);
            GeneralPath path = new GeneralPath();
            path.moveTo(x1, y1);
            path.lineTo(x1, below);
            path.lineTo(to.x + to.width / 2, below);
            path.lineTo(to.x + to.width / 2, to.y + to.height);
            Stroke old = g.getStroke();
            g.setColor(color);
            g.setStroke(stroke(dashed));
            g.draw(path);
            g.setStroke(old);
            // The head points up into the bottom middle of the target.
            drawHead(g, color, to.x + to.width / 2, below, to.x + to.width / 2, to.y + to.height);
        }
        if (type == TransitionType.yes || type == TransitionType.no) {
            g.setFont(typeFont);
            g.setColor(color);
            boolean fromBottom = type == TransitionType.no;
            // The label is the enum constant's name. It goes below the bottom exit for "no" and
            // above the right exit for "yes".
            g.drawString(type.name(), x1 + 4, fromBottom ? y1 + 12 : y1 - 3);
        }
    }

    private static Stroke stroke(boolean dashed) {
        if (dashed) {
            // Dashes are 6 px drawn and 4 px left blank.
            return new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 6f, 4f }, 0f);
        }
        return new BasicStroke(1.5f);
    }

    private void drawArrow(Graphics2D g, Color color, boolean dashed, int x1, int y1, int x2, int y2) {
        Stroke old = g.getStroke();
        g.setColor(color);
        g.setStroke(stroke(dashed));
        // A line between different heights is drawn as an elbow, turning at the middle x.
        int midX = (x1 + x2) / 2;
        GeneralPath path = new GeneralPath();
        path.moveTo(x1, y1);
        if (y1 == y2) {
            path.lineTo(x2, y2);
        } else {
            path.lineTo(midX, y1);
            path.lineTo(midX, y2);
            path.lineTo(x2, y2);
        }
        g.draw(path);
        g.setStroke(old);
        // The head is aimed along the last segment, which is always horizontal.
        drawHead(g, color, y1 == y2 ? x1 : midX, y2, x2, y2);
    }

    private static void drawHead(Graphics2D g, Color color, int fromX, int fromY, int x, int y) {
        // The two back corners lie 8 px behind the tip at plus and minus PI / 7 (about 25.7
        // degrees) from the segment's angle.
        double angle = Math.atan2(y - fromY, x - fromX);
        int size = 8;
        int[] xs = { x, (int) Math.round(x - size * Math.cos(angle - Math.PI / 7)), (int) Math.round(x - size * Math.cos(angle + Math.PI / 7)) };
        int[] ys = { y, (int) Math.round(y - size * Math.sin(angle - Math.PI / 7)), (int) Math.round(y - size * Math.sin(angle + Math.PI / 7)) };
        g.setColor(color);
        g.fillPolygon(xs, ys, 3);
    }
}
