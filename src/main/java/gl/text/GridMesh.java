package gl.text;

/**
 * A grid of columns x rows vertices, each with a position (x, y, z) and a texture coordinate
 * (u, v); TextAtlas keeps one 2 x 2 grid per glyph.
 */
public class GridMesh {

    private final int columns;
    private final float[] positions;
    private final float[] texCoords;

    public GridMesh(int columns, int rows) {
        this.columns = columns;
        this.positions = new float[columns * rows * 3];
        this.texCoords = new float[columns * rows * 2];
    }

    public void setVertex(int column, int row, float x, float y, float z, float u, float v) {
        int index = row * columns + column;
        positions[index * 3] = x;
        positions[index * 3 + 1] = y;
        positions[index * 3 + 2] = z;
        texCoords[index * 2] = u;
        texCoords[index * 2 + 1] = v;
    }
}
