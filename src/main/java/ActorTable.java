import java.util.Hashtable;

/** The actors of other players in view, by id (an Integer). */
public class ActorTable extends Hashtable {
}
