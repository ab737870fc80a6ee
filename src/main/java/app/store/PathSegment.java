/*
 * Splits one dot-free path segment such as "rs[2]" into the path "rs" and the index 2, parsed once
 * in the constructor. Without a valid trailing [n], the index stays -1 and path is the whole text.
 */
package app.store;

final class PathSegment{
    private String key = null;
    private String path = null;
    private int index = -1;

    public PathSegment(String key){
        this.key = key;
        this.parse();
    }
    private void parse(){
        if(this.key!=null){
            int typeIndexPointR = this.key.lastIndexOf("]");
            int typeIndexPointL = this.key.lastIndexOf("[");
            // Falls back when a bracket is missing, when "]" comes before "[", or when the text
            // doesn't end in "]". "a[]" falls back later, because an empty index fails the
            // pattern.
            if((typeIndexPointL==-1 || typeIndexPointR==-1) || (typeIndexPointL+1>typeIndexPointR || !this.key.endsWith("]"))){
                this.path = this.key;
                return;
            }
            try{
                String indexStr = this.key.substring(typeIndexPointL+1, this.key.length()-1);
                if(indexStr!=null){
                    indexStr=indexStr.trim();
                }
                if(indexStr.matches(Texts.getIntegerPattern())){
                    int index = new Integer(indexStr);
                    // "a[-1]" stays a whole key with index -1; an index too large for int throws
                    // into the catch.
                    this.index = index>=0?index:-1;
                    this.path = index>=0?this.key.substring(0, typeIndexPointL):this.key;
                }else{
                    this.path = this.key;
                }
            }catch(Exception e){
                this.path = this.key;
                e.printStackTrace();
            }
        }
    }
    public String getKey(){
        return key;
    }
    public String getPath(){
        return path;
    }
    public int getIndex() {
        return index;
    }
}
