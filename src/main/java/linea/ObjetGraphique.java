/*
 * Abstract base for drawable items: holds a double position and a colour, and leaves drawing and
 * per-tick movement to subclasses.
 */
package linea;

import java.awt.Color;
import java.awt.Graphics;

abstract class ObjetGraphique {
    protected double x, y;
    protected Color couleur = new Color(0.0f, 0.2f, 0.2f);

    public ObjetGraphique() {
    }

    abstract void Afficher(Graphics c);
    abstract void Animer();

    public double getX() { return x; }
    public double getY() { return y; }

    public void setCouleur(Color couleur) { this.couleur = couleur; }
}
