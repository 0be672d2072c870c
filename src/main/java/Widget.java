/**
 * Stores a public position, size and visibility flag; the size setters reject negative values.
 */
public abstract class Widget
{
	public int x, y,				// position
			   width, height;		// dimension
	
	public boolean visible = true;
    
    public final void setPosition( int x, int y )
    {
    	this.x = x;
    	this.y = y;
    }
	
	public final void setWidth(final int width)
	{
		// A zero width passes; a negative one throws without a message.
		if(width < 0) throw new IllegalArgumentException();
		this.width = width;
	}
	
	public final void setHeight(final int height)
	{
		if(height < 0) throw new IllegalArgumentException();
		this.height = height;
	}
}
