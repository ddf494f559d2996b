/*
 * Runs the MIDlet lifecycle: the first start creates a GameCanvas and starts its thread, pausing
 * saves the current screen, and each later start shows that saved screen again or, if reset
 * cleared it, a new GameCanvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class KungfuLand extends MIDlet 
{ 

    public static KungfuLand instance;
    Displayable screen;    
    public static int startCount = 0;
    

    public void startApp()
	{
	
      
			 // First start builds the game, later starts restore the saved screen
			 if (startCount == 0) 
			{ 
				
        		new GameCanvas(this).startThread();
				
				startCount++;
				
				

			} else {
				
				resume();
			
			} //// End of else 
	
	 }

	public void pauseApp() 
	{
		// resume restores this saved screen, and reset sets it back to null.
		screen = Display.getDisplay(this).getCurrent();
	}

	public void destroyApp(boolean unconditional)
	{
		
		// The static instance must already be set here, because destroyApp and exit both call
		// through it.
		instance.notifyDestroyed();
		
		
		instance = null;
		
	}
	
	public static void exit()
	{
		instance.destroyApp(true); 
		instance = null;

		
	}


	public void reset()
	{ 
		screen = null;
		instance = this;
		
	}
	
////////////////////////////////////////////////////////////////////////////////////////
	
	public void resume() 
	{ 
		if(screen !=null)
			
		{
			
			Display.getDisplay(this).setCurrent(screen); 
		}
		else
		{
			instance = this;
			
			// Built with the no-argument constructor and shown directly, unlike the first start.
			GameCanvas canvas = new GameCanvas();
			
			Display.getDisplay(this).setCurrent(canvas);
			
		}
	
	} 

	public void restart()
	{
		
		reset();
	}
	//////For back to display screen/////////
	public void resumeScreen() 
	{  
	
	resume();
	  
	} 
	
	
	
}
