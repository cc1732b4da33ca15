package app.protocol;

/**
 * Slot 38, code '4','D', two data bytes, default decode.
 */
class Command38 extends CommandDecoder.Command {
    Command38(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}
